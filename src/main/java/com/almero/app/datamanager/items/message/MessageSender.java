/*
 * Sends SMS from a host request: sendSms reads a count of entries, each with an index, four flag
 * bytes, a 48-byte sender, a length-prefixed text and its recipients, and hands each entry to an
 * SMS intent. The reply echoes the entry count followed by the item status.
 */
package com.almero.app.datamanager.items.message;

import android.content.Intent;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

/**
 *<PRE>
 * MessageSender 
 * SMS 송신을 담당함
 */
    
class MessageSender extends Item {
    
    /**
     * Read once when the instance is built; when set, the parsed sender number is passed as the
     * "from" extra, otherwise the intent carries no sender.
     */
    private boolean  mIsSMSSenderEditable = DataManagerUtil.isSMSSenderEditable();

	protected MessageSender() { }
	
	static MessageSender getMessageSender(MessageVer ver) {

		MessageSender messageItem;
		// Both branches build the same class, so every version gets a plain MessageSender.
		if (ver == MessageVer.START_VER)
			messageItem = new MessageSender();
		else
			messageItem = new MessageSender();

		return messageItem;
	}
	
	DataProperties sendSms(byte[] data) {
		int i,j;
		// Parsing starts after a 10-byte header, and every read below advances the same cursor, so
		// the read order must match the packet layout exactly.
		ByteArray array = new ByteArray(data, 10);
		short itemCount = array.getShort();
		
		for(j=0; j < itemCount ; j++){
			short index = array.getShort();
			
			byte priority = array.getByte();
			byte uPriority = array.getByte();
			byte order = array.getByte();
			byte sep = array.getByte();
			
			DataManagerUtil.writeLog("sms - addr" + index + ",priorty" +  priority + ",usePriority" + uPriority + ",order" + order + ",seperator" + sep ); 
			
			String sendNumber = array.getString(48).trim();
			short msgLen   = array.getShort();
			String  msg      = array.getString(msgLen);
			
			byte dongboCnt = array.getByte();

			
			// Math.max keeps a negative recipient count from sizing the array; the loop below then
			// runs zero times.
			String[] recvNumber = new String[Math.max(dongboCnt, 0)];
			DataManagerUtil.writeLog("dongboCount=" +dongboCnt);
			for (i = 0; i < dongboCnt; i++) {
				StringBuffer numberArray = new StringBuffer();
				numberArray.append(array.getString(48).trim());
				numberArray.append(' ');
				recvNumber[i] = numberArray.toString();
				DataManagerUtil.writeLog("recvNumbers[i]2=" + recvNumber[i]);
			}
			
			Intent intent = DataManagerUtil.getSmsIntent();

			if(mIsSMSSenderEditable) intent.putExtra("from", sendNumber);

			intent.putExtra("dests", recvNumber);
			intent.putExtra("body", msg);

			DataManagerUtil.sendSms(intent);
		}
		ByteArray responseArray = new ByteArray();
		responseArray.add(itemCount);
		responseArray.add(_status);
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(responseArray.get());
		return properties;
	}
}
