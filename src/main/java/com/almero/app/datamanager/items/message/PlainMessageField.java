/*
 * Describes the field layout of the inbox or outbox for the host. getData picks the layout by
 * message type, fills the first slots of a ten-entry FieldItems table with a field type ordinal
 * and a size, then writes item count, status, field count and every slot's type and size. The SMS
 * text size depends on the SIM operator code.
 */
package com.almero.app.datamanager.items.message;

import com.almero.app.datamanager.items.FieldItems;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

/**
 * <PRE>
 * PlainMessageField 
 * - 송수신함의 필드 정보를 관리함				 				 
 */
class PlainMessageField extends MessageField {
	/**
	 * Ten slots are built in the constructor and getData writes all ten, while the loaders fill
	 * only the first four or six.
	 */
	private FieldItems[] _fieldItems = new FieldItems[10];
	byte _fieldCount;
	private short _itemCount;

	PlainMessageField() {
		for (int i = 0; i < _fieldItems.length; i++) {
			_fieldItems[i] = new FieldItems();
		}
	}

	/**
	 * Ordinals go on the wire, so reordering these constants changes the codes sent to the host.
	 */
	enum FieldType {
		ATTRIBUTE, MAKE_DATE, SMS_TEXT, TI, CALLBACK_NUM, SEND_NUM, RCV_NUM,
	}

	DataProperties getData(byte messageType) {
		_itemCount = 0;

		_status = 0;

		DataManagerUtil.writeLog("messageType: " + messageType);

		// 1: inbox, 2: outbox
		if (messageType == 1) {
			loadReceiveData();
		} else if (messageType == 2) {
			loadSendData();
		} else {
			// Any type other than 1 or 2 gives a null result instead of an error response.
			return null;
		}

		ByteArray responseArray = new ByteArray();
		responseArray.add(_itemCount);
		responseArray.add(_status);
		responseArray.add(_fieldCount);

		for (int i = 0; i < _fieldItems.length; i++) {
			responseArray.add(_fieldItems[i]._fieldType);
			responseArray.add(_fieldItems[i]._fieldSize);
		}

		DataProperties properties = new DataProperties();
		properties.setResponsePacket(responseArray.get());

		return properties;
	}

	private void loadReceiveData() {

		char simOperator = DataManagerUtil.getSimOperator();

		_fieldCount = 4;

		_fieldItems[0]._fieldType = (byte) FieldType.ATTRIBUTE.ordinal();
		_fieldItems[0]._fieldSize = 1;

		_fieldItems[1]._fieldType = (byte) FieldType.TI.ordinal();
		_fieldItems[1]._fieldSize = 1;

		_fieldItems[2]._fieldType = (byte) FieldType.SMS_TEXT.ordinal();
		// Text size per operator code: L gives 80, K 140, S 160 and anything else 80; loadSendData
		// repeats the same choice.
		if ('L' == simOperator)
			_fieldItems[2]._fieldSize = 80;
		else if ('K' == simOperator)
			_fieldItems[2]._fieldSize = 140;
		else if ('S' == simOperator)
			_fieldItems[2]._fieldSize = 160;
		else
			_fieldItems[2]._fieldSize = 80;

		_fieldItems[3]._fieldType = (byte) FieldType.CALLBACK_NUM.ordinal();
		_fieldItems[3]._fieldSize = 40;
	}

	private void loadSendData() {

		char simOperator = DataManagerUtil.getSimOperator();

		_fieldCount = 6;

		_fieldItems[0]._fieldType = (byte) FieldType.ATTRIBUTE.ordinal();
		_fieldItems[0]._fieldSize = 1;

		_fieldItems[1]._fieldType = (byte) FieldType.MAKE_DATE.ordinal();
		_fieldItems[1]._fieldSize = 6;

		_fieldItems[2]._fieldType = (byte) FieldType.SMS_TEXT.ordinal();
		if ('L' == simOperator)
			_fieldItems[2]._fieldSize = 80;
		else if ('K' == simOperator)
			_fieldItems[2]._fieldSize = 140;
		else if ('S' == simOperator)
			_fieldItems[2]._fieldSize = 160;
		else
			_fieldItems[2]._fieldSize = 80;

		_fieldItems[3]._fieldType = (byte) FieldType.SEND_NUM.ordinal();
		_fieldItems[3]._fieldSize = 40;

		_fieldItems[4]._fieldType = (byte) FieldType.RCV_NUM.ordinal();
		_fieldItems[4]._fieldSize = 40;

		_fieldItems[5]._fieldType = (byte) FieldType.TI.ordinal();
		_fieldItems[5]._fieldSize = 1;
	}
}
