/*
 * Routes each message request to a START_VER handler and returns its DataProperties, or null when
 * no handler exists. Field, info and send requests build a fresh handler per call; first reads and
 * deletes build a new shelf that is stored statically, and getMessage reuses that stored shelf.
 */
package com.almero.app.datamanager.items.message;

import com.almero.app.datamanager.protocol.DataProperties;

/**
 * <PRE>
 * PlainMessageManager
 * 메시지 요청을 START_VER 처리 객체로 전달함
 */

class PlainMessageManager extends MessageManager {

	public DataProperties getMessage(byte messageType, byte[] data) { 
			// Relies on an earlier getMessageFirst or deleteMessage having stored the shelf;
			// before that, getMessageShelf() returns null and this call throws
			// NullPointerException.
			return MessageShelf.getMessageShelf().getData(messageType, data);
	}
	
	public DataProperties getMessageFirst(byte messageType, byte[] data) {
		// Each first read replaces the stored shelf, so later getMessage calls work on this new
		// instance.
		MessageShelf messageShelf = MessageShelf.getMessageShelf(MessageVer.START_VER);
		DataProperties properties = null;
		if(messageShelf!=null){
			properties = messageShelf.getDataFirst(messageType, data);
			}
			return properties;
		}
	
	public DataProperties getMessageField(byte messageType) {
		MessageField messageField = MessageField.getMessageField(MessageVer.START_VER);
		DataProperties properties = null;

		if (messageField != null)
			properties = messageField.getData(messageType);
		
		return properties;
	}

	public DataProperties getMessageInfo(byte messageType) {
		MessageInfo messageInfo = MessageInfo.getMessageInfo(MessageVer.START_VER);
		DataProperties properties = null;
		
		if (messageInfo != null)
			properties = messageInfo.getData(messageType);

		return properties;
	}
	
	public DataProperties deleteMessage(byte messageType, byte[] data) {
		MessageShelf messageShelf = MessageShelf.getMessageShelf(MessageVer.START_VER);
		DataProperties properties = null;
		if(messageShelf!=null){
			properties = messageShelf.deleteData(messageType, data);
		}
		return properties;
	}

	public DataProperties sendMessage(byte[] data) {
		
		MessageSender messageSender = MessageSender.getMessageSender(MessageVer.START_VER);
		DataProperties properties = null;

		if (messageSender != null)
			properties = messageSender.sendSms(data);

		return properties;
	}
}
