/*
 * Abstract base for message reads and deletes. getMessageShelf(ver) builds a new PlainMessageShelf
 * for START_VER and stores it statically; the no-argument getMessageShelf returns that stored
 * instance, so it gives null until the versioned call has run.
 */
package com.almero.app.datamanager.items.message;

import com.almero.app.datamanager.protocol.DataProperties;

abstract public class MessageShelf {
	private static MessageShelf _messageShelf = null;

	/**
	 * Abstract methods to be overridden by each version
	 */
	abstract DataProperties getData(byte messageType, byte[] data);
	abstract DataProperties getDataFirst(byte messageType, byte[] data);

	abstract DataProperties deleteData(byte messageType, byte[] data);
	
	static MessageShelf getMessageShelf(MessageVer ver) {

		MessageShelf messageShelf = null;
		if (ver == MessageVer.START_VER) {
			_messageShelf = new PlainMessageShelf();
			messageShelf = _messageShelf;
		}
			

		return messageShelf;
	}
	
	static MessageShelf getMessageShelf() {
		return _messageShelf;
	}
}
