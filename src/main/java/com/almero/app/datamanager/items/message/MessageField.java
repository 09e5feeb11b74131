/*
 * Abstract base for message field descriptors; getMessageField maps a version to its subclass,
 * giving a PlainMessageField for START_VER and null for any other version.
 */
package com.almero.app.datamanager.items.message;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MessageField extends Item {
	
	/**
	 * Abstract method to be overridden by each version
	 */
	abstract DataProperties getData(byte messageType);
	
	static MessageField getMessageField(MessageVer ver) {

		MessageField messageItem = null;
		if (ver == MessageVer.START_VER)
			messageItem = new PlainMessageField();

		return messageItem;
	}

}
