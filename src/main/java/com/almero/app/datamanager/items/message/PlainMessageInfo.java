/*
 * Reports how many messages a box holds: getData calls loadUserCount, which opens the message
 * utility for the type, reads the count and closes the box, then writes item count, status and the
 * used count.
 */
package com.almero.app.datamanager.items.message;

import android.provider.sms.DatamanagerMsgUtil;

import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

/**
 *<PRE>
 * PlainMessageInfo 
 * - total 메시지 수에 대한 정보 만 관리함				 				 
 */
public class PlainMessageInfo extends MessageInfo {
	private short   _usedCount;
	private short   _itemCount;

	DataProperties getData(byte messageType) {
		ByteArray responseArray = null;
		DataManagerUtil.writeLog("messageType: " + messageType);
		loadUserCount(messageType);
		responseArray = new ByteArray();
		responseArray.add(_itemCount);
		responseArray.add(_status);
		responseArray.add(_usedCount);
		
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(responseArray.get());

		return properties;
	}

	private void  loadUserCount(byte messageType) {
		DatamanagerMsgUtil msg = DataManagerUtil.getSmsUtil(messageType);
		_usedCount  = (short)msg.GetMsgCount();
		DataManagerUtil.writeLog("loadUserCount() _usedCount:" + _usedCount);
		// Item count stays zero; the total is carried only in _usedCount.
		_itemCount = 0;
		msg.CloseMsgbox();
		_status = 0;
	}	
}
