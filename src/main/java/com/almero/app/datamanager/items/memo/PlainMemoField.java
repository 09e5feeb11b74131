/*
 * Builds the answer that describes the memo record layout: item count, status and field count,
 * then a type and a size per field entry. loadData() sets four fields in order: time, content,
 * colour and lock. Their types are the FieldType ordinals 0 to 3.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.items.FieldItems;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;

public class PlainMemoField extends MemoField {
	/////////////////////////////////////////////
	/*
	 * 필드 갯수
	 * 
	 * Byte, 필드 갯수.
	 * 
	 */
	///////////////////////////////////////////////
	protected byte 					_fieldCount;
	
	////////////////////////////////////////////
	private FieldItems[] 			_fieldItems;
	private short					_itemCount;
	
	enum FieldType {
		TIME, CONTENT, BGCOLOR, LOCK;
	}
	
	public PlainMemoField() {
		// Slots are created up front so that loadData() can assign their fields directly.
		_fieldItems = new FieldItems[5];
		for(int i = 0; i < _fieldItems.length; i++) {
			_fieldItems[i] = new FieldItems();
		}
	}
	
	@Override
	DataProperties getData() {
		// The fixed table is reloaded on every call, which also resets the status to 0.
		loadData();
		ByteArray byteArray = new ByteArray();
		byteArray.add(_itemCount);
		byteArray.add(_status);
		byteArray.add(_fieldCount);
		for(int i = 0; i < _fieldItems.length; i++) {
			byteArray.add(_fieldItems[i]._fieldType);
			byteArray.add(_fieldItems[i]._fieldSize);
		}
		DataProperties properties = new DataProperties();
		properties.setResponsePacket(byteArray.get());
		return properties;
	}
	
	private void loadData() {
		_status = 0;
		_fieldCount = 4;
		_fieldItems[0]._fieldType = (byte)FieldType.TIME.ordinal();
		_fieldItems[0]._fieldSize = 4;
		_fieldItems[1]._fieldType = (byte)FieldType.CONTENT.ordinal();
		_fieldItems[1]._fieldSize = 108;
		_fieldItems[2]._fieldType = (byte)FieldType.BGCOLOR.ordinal();
		_fieldItems[2]._fieldSize = 4;
		_fieldItems[3]._fieldType = (byte)FieldType.LOCK.ordinal();
		_fieldItems[3]._fieldSize = 2;
	}
}
