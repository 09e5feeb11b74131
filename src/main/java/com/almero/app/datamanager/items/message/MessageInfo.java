/*
 * Abstract base for message count reports; getMessageInfo gives a PlainMessageInfo for START_VER
 * and null otherwise, so callers check for null.
 */
package com.almero.app.datamanager.items.message;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MessageInfo extends Item {

	abstract DataProperties getData(byte messageType);
	
	static MessageInfo getMessageInfo(MessageVer ver) {

		MessageInfo messageItem = null;
		
		if (ver == MessageVer.START_VER) {
			messageItem = new PlainMessageInfo();
		}

		return messageItem;
	}
	
}
