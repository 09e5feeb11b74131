package com.almero.app.datamanager.items.memo;

import android.database.CursorIndexOutOfBoundsException;

import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.notedm.NoteDataManager;

public class PlainMemoShelf extends MemoShelf {


	short _startIndex;
	short _reqCount;                // 요청하는 데이터의 갯수 
	short _prevIndex;

	private PlainMemo _memo;
	PlainMemo [] _memos;                 
	private short _itemCount;          // response되는 데이터의 갯수(reqCount보다 작을 수 있다 
	
	private int _memoCount; // memo 데이터의 총 갯수
	private int _responseSize;		// datamanager에서 사용할 response 패킷 크기
	private int _totoalResCount=0;// datamanager에서 사용할 response 패킷 수 

	@Override
	DataProperties getData(byte[] data, boolean isBlock) {
		// The request body starts after a 12-byte header and holds the start index, then the
		// requested count.
		ByteArray array = new ByteArray(data, 12);
		_startIndex = array.getShort();
		_reqCount  = array.getShort();
		// A negative requested count gives an empty array instead of an exception.
		_memos = new PlainMemo[Math.max(_reqCount, 0)];
		
		// dummy loading
		loadMemo(_reqCount);
		
		ByteArray responseArray = new ByteArray();
		// The response is the item count followed by each memo's encoded bytes, in order.
		responseArray.add(_itemCount);
		for(int i=0; i < _itemCount; i++) {
			responseArray.add(_memos[i].getData());
		}
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(responseArray.get());

		return properties;
	}

	@Override
	DataProperties getDataItem(byte[] data, boolean isBlock) {
		return null;
	}
	
	/**
	 * Sends the next packet of the memo split across packets in getDataBlock, one item per call.
	 * On its last packet, ack and more are both set while memos remain beyond _totoalResCount.
	 * Otherwise both are cleared. Before the last packet, only more is set.
	 */
	private DataProperties getRemainData() {

		short itemCount = 1;

		
		ByteArray array = new ByteArray();
		array.add(itemCount);
		_memo.moveNextPacket();
		_memo.encoding();

		
		byte[] data = _memo.getData();
		array.add(data);
		
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(array.get());
		
		if (_memo.isLastPacket()){
			if (_memoCount>_totoalResCount){
				properties.setAck(true);
				properties.setMoreFlag(true);
				DataManagerUtil.writeLog("getRemainData 1");
			}else{
				properties.setAck(false);
				properties.setMoreFlag(false);
				DataManagerUtil.writeLog("getRemainData 2");
				
				DataManagerUtil.writeLog("_memoCount=" +_memoCount+" _totoalResCount="+_totoalResCount);
			}
		}else{
			properties.setAck(false);
			properties.setMoreFlag(true);
			DataManagerUtil.writeLog("getRemainData 3");
		}

		return properties;
	}


	@Override
	DataProperties getDataBlock(byte[] data) {
		// The block request puts its more and ack flag bytes after a 4-byte header.
		ByteArray array = new ByteArray(data, 4);

		byte moreFlag = array.getByte(); // 0: last 1:more
		byte ackFlag = array.getByte(); // 0: send 1:ack
		
		DataManagerUtil.writeLog("moreFlag="+moreFlag+" ackFlag="+ackFlag);
		
		
		
		
		// more=1 and ack=0 asks for the next packet of the current memo.
		if (moreFlag==1&&ackFlag==0){
			return  getRemainData();	
		}else{
			DataProperties properties;
			
			
			
			// more=1 and ack=1 resumes at _startIndex, which the loop below left at the first memo
			// not yet sent.
			if (moreFlag==1&&ackFlag==1){
				DataManagerUtil.writeLog("moreFlag"+1+" ackFlag"+1);
			}else{
				// Any other flag pair is a fresh request: 6 bytes are skipped to reach the new
				// start index, and the count of memos sent starts again.
				array.movePosition(6);
				
				_startIndex = array.getShort();
				_totoalResCount = 0;
				
				
				DataManagerUtil.writeLog("maybe moreFlag"+0+" ackFlag"+0);
			}
			_prevIndex =_startIndex;
			
			DataManagerUtil.writeLog("_startIndex="+_startIndex);
			// The count is written as a placeholder here and overwritten at offset 0 once the loop
			// knows the real number.
			short itemCount = 0;
			_responseSize = 0;
			ByteArray responseArray = new ByteArray();
			responseArray.add(itemCount);

			properties = new DataProperties();

			NoteDataManager mgr = DataManagerUtil.getNoteManager();

			// check the number of memo items
			if(mgr != null) {
				_memoCount = mgr.GetDataCount();
				DataManagerUtil.writeLog("_memoCount="+_memoCount);

				// _startIndex moves with i, so after a break it points at the first memo not yet
				// sent.
				for(int i=_startIndex; i < _memoCount; i++, _startIndex++) {
					_memo= new PlainMemo();

					_memo.init(mgr.GetData(i));
					if (!isOverResponseSize(_memo.getMemoLength(), itemCount + 1, _responseSize)) {

						responseArray.add(assignResSize(_memo));
						itemCount++;
						DataManagerUtil.writeLog("responseSize="+_responseSize);
					} else {
						// A single memo over the limit is still sent alone, with more set and ack
						// cleared, so the host then pulls its remaining packets through
						// getRemainData; a resume then starts after it.
						if(itemCount == 0) {
							DataManagerUtil.writeLog("responseCount is zero");
							properties.setAck(false);
							properties.setMoreFlag(true);
							responseArray.add(assignResSize(_memo));
							itemCount++;
							_startIndex++;
						} else {
							properties.setAck(true);
							properties.setMoreFlag(true);
							DataManagerUtil.writeLog("setMoreFlag()");
						}
						break;
					}

				}
				// The manager is released only when it was obtained.
				DataManagerUtil.releaseNoteManager();
			}
			responseArray.addToPos(itemCount, 0);
			// getRemainData compares this running total with _memoCount to tell whether more memos
			// follow.
			_totoalResCount=_totoalResCount+itemCount;
			
			properties.setResponsePacket(responseArray.get());
			DataManagerUtil.writeLog("getDataBlock() _totoalResCount="+_totoalResCount);
			return properties;
		}

	}

	/**
	 * encoding() must run before getData(). The encoded length is added to _responseSize.
	 */
	private byte[] assignResSize(PlainMemo memo) {
		memo.encoding();
		
		byte[] temp = memo.getData();
		_responseSize += temp.length;
		return temp;
	}

	@Override
	DataProperties setData(byte[] data, boolean isBlock) {
		// empty data allocate
		_memo = new PlainMemo();

		// setData always starts a new memo. setRemainData appends to the memo left here, so it
		// must follow setData.
		return setMemoData(data, false);
	}

	@Override
	DataProperties setRemainData(byte[] data) {
		return setMemoData(data, true);
	}

	@Override
	DataProperties setDataItem(byte[] data, boolean isAck) {
		return isAck ? setRemainData(data) : setData(data, isAck);
	}

	private DataProperties setMemoData(byte[] data, boolean isBlock) {
		// After the 12-byte header, the first byte is the command: 0 inserts and any other value
		// updates.
		ByteArray array = new ByteArray(data, 12);
		short cmd = array.getByte();
		
		if(isBlock) {
			_memo.add(array);
		} else {
			_memo.init(array);
		}
		// 0: insert, otherwise update
		boolean isRemain = (cmd == 0) ? _memo.insert() : _memo.update();
		
		DataProperties properties = new DataProperties();
		
		// A true result from insert or update means more data is expected, and it is reported
		// through the ack flag.
		if (isRemain) {
			properties.setAck(true);
		} else {
			properties.setAck(false);
		}

		properties.setResponsePacket(_memo.getNormalResult());
		return properties;
		
	}
	
	@Override
	DataProperties deleteData(byte[] data) {
		short status = 0;
		// After a 10-byte header come the index count and then one short per index. A failed
		// delete, such as an index the cursor cannot reach, sets the status to 1, and no manager
		// sets 6. The count is echoed either way.
		ByteArray array = new ByteArray(data, 10);
		int indexCount = array.getShort();
		
		NoteDataManager mgr = DataManagerUtil.getNoteManager();
		if(mgr != null) {
			for(int i=0; i < indexCount; i++) {
				short nIndex = array.getShort();
				
				try{
					if(mgr.Delete(nIndex) != 0) status = 1;
				}catch(CursorIndexOutOfBoundsException e){
					DataManagerUtil.writeLog("deleteData() cursor index out of bounds catch");
					status = 1;
				}
			}
			DataManagerUtil.releaseNoteManager();
		} else {
			status = 6;
		}
		
		ByteArray responseArray = new ByteArray();
		responseArray.add((short)indexCount);
		responseArray.add(status);
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(responseArray.get());
		return properties;
	}

	/**
	 * Each unit costs 19 bytes of overhead. For example, 100 bytes already used, a 50-byte memo
	 * and 2 units give 100 + 50 + 38 = 188. The memo is over when this reaches the response size
	 * limit.
	 */
	private boolean isOverResponseSize(int dataSize, int totalUnitCount, int responseSize) {
		int result = responseSize + dataSize + totalUnitCount * 19;
		DataManagerUtil.writeLog("isOverResponseSize() responseSize="+responseSize);
		DataManagerUtil.writeLog("isOverResponseSize() memoSize="+dataSize);
		DataManagerUtil.writeLog("isOverResponseSize() result="+result);
		return (responseSize + dataSize + totalUnitCount * 19 < PlainItemConstant.getResponseSize()) ? false : true;
	}

	private void loadMemo(int count) {
	}

}
