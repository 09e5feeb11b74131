/*
 * Answers a memo-count query with the item count, the status and the number of notes the note
 * manager holds.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.notedm.NoteDataManager;

public class PlainMemoInfo extends MemoInfo {
	protected short				_itemCount;
	
	//////////////////////////////////
	/*
	 * 사용 갯수
	 * 
	 * Short, 시스템에서 사용되고 있는 아이템(메모) 갯수를 표현.
	 * 
	 */
	///////////////////////////////////
	protected short				_usedCount;
	
	/**
	 * isAck is not used, so the answer is the same either way.
	 */
	@Override
	public DataProperties getData(boolean isAck) {
		loadUserCount();
		ByteArray byteArray = new ByteArray();
		byteArray.add(_itemCount);
		byteArray.add(_status);
		byteArray.add(_usedCount);
		
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(byteArray.get());
		return properties;
	}
	
	protected void loadUserCount() {
		_status = 0;
		NoteDataManager ndm = DataManagerUtil.getNoteManager();
        // With no manager the count keeps its previous value, which is 0 on a new object, and the
        // release call still runs.
        if(ndm != null) 
        {
        	_usedCount = (short)ndm.GetDataCount();
        }
        
        DataManagerUtil.writeLog("memo used count=" + _usedCount);
        DataManagerUtil.releaseNoteManager();
	}
}
