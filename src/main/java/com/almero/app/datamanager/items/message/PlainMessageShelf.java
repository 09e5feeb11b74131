/*
 * Serves a paged read of stored messages and a batch delete over the plain data protocol.
 * getDataFirst parses the request, takes the message util for the type and counts its messages; it
 * and getData then call makePacket, which pulls messages one at a time through loadMessage until
 * ten are packed or the size limit is reached. The fields _smsUtil, _itemCount and _sendedCount
 * carry the cursor between calls, so getDataFirst must run before getData. deleteData works on its
 * own and removes messages by index.
 */
package com.almero.app.datamanager.items.message;

import android.provider.sms.DatamanagerMsg;
import android.provider.sms.DatamanagerMsgUtil;
import android.util.Log;

import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

public class PlainMessageShelf extends MessageShelf {
	DatamanagerMsgUtil _smsUtil;
	PlainMessage _message;
	/**
	 * Messages already packed across all packets of this read; compared with _itemCount to decide
	 * the more flag.
	 */
	private int _sendedCount = 0;
	short _reqCount;
	short _startIndex = 0;
	private short _itemCount = 0;
	byte _funcId;
	private byte[] _remainSmsData;
	private static final int MAX_RES_LENGTH = PlainItemConstant.getResponseSize();
	
	@Override
	DataProperties getDataFirst(byte messageType, byte[] pktReq) {
		DataProperties data = new DataProperties();
		return makeData(messageType, pktReq, data);
	}

	@Override
	DataProperties getData(byte messageType, byte[] pktReq) {
		DataProperties data = new DataProperties();
		data.setAck(true);
		if(_itemCount > _sendedCount){
			return makePacket(messageType, data);
		}
		else{
			return makeDefaultPacket(data);
		}
	}

	DataProperties makeData(byte messageType, byte[] pktReq,
			DataProperties data) {
		_smsUtil = DataManagerUtil.getSmsUtil(messageType);
		DataManagerUtil.writeLog("PlainMessageShelf messageType:"+messageType);
		// Request fields are read in order starting at byte offset 12: a function id byte, then
		// the start index and requested count shorts.
		ByteArray byteArrReq = new ByteArray(pktReq, 12);
		_funcId = byteArrReq.getByte();
		_startIndex = byteArrReq.getShort();
		_reqCount = byteArrReq.getShort();
		// The total from the util, not _reqCount, bounds how many messages are sent.
		_itemCount = (short) _smsUtil.GetMsgCount();
		
		DataManagerUtil.writeLog("_itemCount:"+_itemCount);
		return makePacket(messageType, data);
	}
	
	/**
	 * 빈값 리턴.
	 */
	private DataProperties makeDefaultPacket(DataProperties data){
		DataManagerUtil.writeLog("makeDefaultPacket() _itemCount:"+ _itemCount);

		ByteArray byteArrRes = new ByteArray();
		byteArrRes.add((short) 0);//빈값
		data.setResponsePacket(byteArrRes.get());
		data.setMoreFlag(false);
		data.setAck(false);
		return data;
		
	}

	/**
	 * Builds one response: a count short at position 0 followed by the raw bytes of each message.
	 * Example: with _itemCount 25 and no size limit reached, the first call packs 10 and sets
	 * more, the second packs 10 more, and the third packs the last 5 and clears more.
	 */
	private DataProperties makePacket(byte messageType, DataProperties data) {
		ByteArray byteArrRes = new ByteArray();
		short responseCount = 0;
		
		// placeholder for the item count, overwritten at the end
		byteArrRes.add((short) 0);	

		int responsePacketSize = 0;
		
		//이전에 보내지 못한 메시지가 있을 경우 : remainSmsData에 이전에 못보냈던 메시지가 존재함.
		if(_remainSmsData != null){
			byteArrRes.add(_remainSmsData);
			responsePacketSize = responsePacketSize + _remainSmsData.length;
			responseCount++;
			_sendedCount++;
			_remainSmsData = null;
			DataManagerUtil.writeLog("add remain data");
		}
		while (true)
		{
			if (loadMessage(messageType, _smsUtil)) //Read message one by one
			{
				DataManagerUtil.writeLog("isNonError true");
				byte[] smsData = _message.getData();
				
				// A null payload still counts as a sent item but adds nothing to the running size.
				if(smsData == null){
					Log.d("DM-DEBUG", "smsData is null");
				}
				else{
					responsePacketSize = responsePacketSize + smsData.length;
				}
				responseCount++;
				_sendedCount++;
				
				// The last message clears the flags here; the branches below keep that state when
				// the loop ends.
				if(_sendedCount >= _itemCount){
					data.setMoreFlag(false);
					data.setAck(false);
				}
				
				// The message is appended in both branches; the check only decides whether this
				// packet stops after it.
				if (!isOverResponseSize(responseCount, responsePacketSize)) {
					byteArrRes.add(smsData);
					continue;
				}
				else{
					DataManagerUtil.writeLog("isOverResponseSize true");	
					DataManagerUtil.writeLog("_itemCount is "+_itemCount);
					DataManagerUtil.writeLog("sendedCount is "+_sendedCount);
					byteArrRes.add(smsData);
					if(_itemCount > _sendedCount){
						data.setMoreFlag(true);
						data.setAck(true);
					}
					else{
						// The packet filled exactly at the last message, so the box is closed now,
						// since a later getData call goes straight to the empty packet.
						_smsUtil.CloseMsgbox();
					}
					break;
				}
			}
			else{
				// No message could be loaded (all sent, a null entry or an error), so the box is
				// closed and the transfer ends.
				_smsUtil.CloseMsgbox();
				data.setMoreFlag(false);
				data.setAck(false);
				if(responseCount == 0){
					DataManagerUtil.writeLog("isNonError false="+_sendedCount);
				}
				break;
			}
		}
		byteArrRes.addToPos(responseCount, 0);
		data.setResponsePacket(byteArrRes.get());
		DataManagerUtil.writeLog("responseCount="+responseCount+" _sendedCount="+_sendedCount);
		
		return data;
	}

	/**
	 * True once the packet holds 10 messages or the data size plus 12 reaches MAX_RES_LENGTH.
	 */
	private boolean isOverResponseSize(int responsePacketCount,int responseDataSize) {
		// make sure to not exceed the response packet max size		
		if (responsePacketCount >= 10 || responseDataSize + 12 >= MAX_RES_LENGTH) {
			return true;
		}
		return false;
	}
	

	/**
	 * Reads the message at the util cursor into a fresh _message and advances the cursor before
	 * the null check, so a null entry is skipped rather than retried; returns false when all items
	 * are sent, the entry is null or reading throws.
	 */
	private boolean loadMessage(byte messageType, DatamanagerMsgUtil smsUtil) {
		boolean isNonError = false;
		if (_sendedCount >= _itemCount)
		{
			DataManagerUtil.writeLog("_sendedCount >= _itemCount");
		}
		else
		{
			DatamanagerMsg datamanagerMsg;
			_message = new PlainMessage();		
			try 
			{
				datamanagerMsg = smsUtil.GetMsg();
				smsUtil.MoveToNextMsg();
				if(datamanagerMsg == null){
					Log.d("DM-DEBUG","datamanagerMsg is null");
				}
				else{
					_message.loadData(messageType, datamanagerMsg);	
					isNonError = true;
				}
			} 		
			catch (Exception ex)
			{
				Log.e("DM-DEBUG", "S: Error", ex);
			}
		}			
		return isNonError;
	}

	@Override
	DataProperties deleteData(byte messageType, byte[] pktReq) {

		ByteArray byteArrReq = new ByteArray(pktReq, 10);

		short itemCount = byteArrReq.getShort();
		ByteArray byteArrRes = new ByteArray();
		DataProperties data;
		
		byteArrRes.add(itemCount);
		DataManagerUtil.writeLog("deleteData() itemCount="+itemCount);
		
		DatamanagerMsgUtil smsUtil = DataManagerUtil.getSmsUtil(messageType);
		// Each delete runs between regPermission and unregPermission.
		DataManagerUtil.regPermission(); 
		for(int i = 0; i < itemCount; i++){ 
			byte msgFuncId =  byteArrReq.getByte(); 
			short index =  byteArrReq.getShort(); 
			short addr = byteArrReq.getShort(); 
			
			DataManagerUtil.writeLog("deleteData() msgFuncId="+msgFuncId);
			DataManagerUtil.writeLog("deleteData() index="+index);
			DataManagerUtil.writeLog("deleteData() addr="+addr);
			
			smsUtil.DeleteMsg(index);
			byteArrRes.add((short)0); // success
		}
		DataManagerUtil.unregPermission(); 
	    data = new DataProperties(); 
	    data.setResponsePacket(byteArrRes.get());
		
		return data;
	}

	

}
