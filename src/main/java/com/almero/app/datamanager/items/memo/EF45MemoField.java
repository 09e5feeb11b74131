/*
 * Answers a memo field-info request with the type code and size of each of the eight memo fields.
 * getData calls loadData to fill the table. It then writes an item count of 1, the inherited
 * _status, the field count and one type/size pair per field.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.items.FieldItems;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;

public class EF45MemoField extends MemoField{
	enum FieldType {
		ID,
		TIME,
		CONTENT_LENGTH,
		CONTENT,
		BGCOLOR,
		LOCK,
		FOLDER_ID_LENGTH,
		FOLDER_ID,
	}
	/**
	 * Entry i describes the field whose FieldType ordinal is i, in the same order EF45Memo
	 * serializes them.
	 */
	protected FieldItems[] _fieldItems = new FieldItems[8];
	
	public EF45MemoField(){
		for(int i=0;i<_fieldItems.length;i++)
			_fieldItems[i] = new FieldItems();
	}
	
	/**
	 * To get packet for EF45MemoField
	 */
	@Override
	DataProperties getData() {
		short nItemCount = 1;
		loadData();
		// Must equal the number of pairs the loop writes, which is the eight entries of
		// _fieldItems.
		byte bFieldCount = 8;

		ByteArray reqArray = new ByteArray();
		reqArray.add(nItemCount);
		reqArray.add(_status);
		reqArray.add(bFieldCount);
		for(int i=0;i<_fieldItems.length;i++){
			reqArray.add(_fieldItems[i]._fieldType);
			reqArray.add(_fieldItems[i]._fieldSize);
		}

		DataProperties properties = new DataProperties();
		properties.setResponsePacket(reqArray.get());

		return properties;
	}
	
	/**
	 * To initialize a field for fields of Word for the EF45 handset.
	 * 
	 */
	private void loadData(){
		_fieldItems[0]._fieldType = (byte)FieldType.ID.ordinal();
		_fieldItems[0]._fieldSize = 2; //word
		_fieldItems[1]._fieldType = (byte)FieldType.TIME.ordinal();
		// Six bytes: a two-byte year followed by one byte each for month, day, hour and minute, as
		// EF45Memo writes them.
		_fieldItems[1]._fieldSize = 6;
		_fieldItems[2]._fieldType = (byte)FieldType.CONTENT_LENGTH.ordinal();
		_fieldItems[2]._fieldSize = 2;
		_fieldItems[3]._fieldType = (byte)FieldType.CONTENT.ordinal();
		_fieldItems[3]._fieldSize = 10000;
		_fieldItems[4]._fieldType = (byte)FieldType.BGCOLOR.ordinal();
		_fieldItems[4]._fieldSize = 4; //Dword
		_fieldItems[5]._fieldType = (byte)FieldType.LOCK.ordinal();
		_fieldItems[5]._fieldSize = 1; //Byte
		_fieldItems[6]._fieldType = (byte)FieldType.FOLDER_ID_LENGTH.ordinal();
		_fieldItems[6]._fieldSize = 2; //Word
		_fieldItems[7]._fieldType = (byte)FieldType.FOLDER_ID.ordinal();
		_fieldItems[7]._fieldSize = 0;
	}
}
