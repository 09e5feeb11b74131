/*
 * Entry point for message requests: getInstance builds a manager for a message type, and the
 * abstract methods cover reads, first reads, field layout, counts, deletion and sending, each
 * answering with a DataProperties response.
 */
package com.almero.app.datamanager.items.message;

import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MessageManager {
	
	public enum MessageType {
		PLAIN_MESSAGE, 
	}

	public static MessageManager getInstance(MessageType msgType) {

		MessageManager messageManager = null;

		// Only PLAIN_MESSAGE is handled; any other value, null included, leaves the manager null.
		if (msgType == MessageType.PLAIN_MESSAGE)   messageManager = new PlainMessageManager();

		return messageManager;
	}

	public abstract DataProperties getMessage(byte messageType,
			byte[] data);

	public abstract DataProperties getMessageFirst(byte messageType,
			byte[] data);

	public abstract DataProperties getMessageField(byte messageType);

	public abstract DataProperties getMessageInfo(byte messageType);

	public abstract DataProperties deleteMessage(byte messageType,
			byte[] data);

	public abstract DataProperties sendMessage(byte[] data);
}
