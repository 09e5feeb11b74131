/*
 * Answers a memo-folder field-info request with the type code and size of each of the five folder
 * fields. getData fills the table through loadData. It then writes an item count of 1, a status of
 * 0 as a short and the field count, followed by a type/size pair per field in FieldType order.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.items.FieldItems;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;

public class EF45MemoFolderField extends MemoFolderField {
	enum FieldType
	{
		ID_LENGTH,
		ID,
		NAME_LENGTH,
		NAME,
		PROP
	}

	protected FieldItems[] m_FieldItems = new FieldItems[5];

	/**
	 * Constructor for memo folder field
	 * 
	 */
	public EF45MemoFolderField(){
		for(int i = 0; i < m_FieldItems.length; i++)
			m_FieldItems[i] = new FieldItems();
	}
	
	/**
	 * To get packet for Memo folder field
	 */
	@Override
	DataProperties getData() {
		// Add item length
		short nItemCount = 1;
		loadData();
		byte nFieldCount = 5;	    //FieldItem Count is fix 5.
		// The status here is a local zero, unlike EF45MemoField, which writes the inherited
		// _status.
		short nItemStatus = 0;

		ByteArray reqArray = new ByteArray();
		reqArray.add(nItemCount);
		reqArray.add(nItemStatus);
		reqArray.add(nFieldCount);
		for(int i = 0; i < m_FieldItems.length; i++)
		{
			reqArray.add(m_FieldItems[i]._fieldType);
			reqArray.add(m_FieldItems[i]._fieldSize);
		}

		DataProperties properties = new DataProperties();
		properties.setResponsePacket(reqArray.get());

		return properties;
	}
	
	/**
	 * To initialize the memo folder fields.
	 * 
	 */
	protected void loadData()
	{
		m_FieldItems[0]._fieldType = (byte)FieldType.ID_LENGTH.ordinal();
		// Two bytes, matching the short length prefix EF45MemoFolder writes before the id.
		// NAME_LENGTH and PROP below are shorts of two bytes for the same reason.
		m_FieldItems[0]._fieldSize = 2;
		m_FieldItems[1]._fieldType = (byte)FieldType.ID.ordinal();
		m_FieldItems[1]._fieldSize = 0;
		m_FieldItems[2]._fieldType = (byte)FieldType.NAME_LENGTH.ordinal();
		m_FieldItems[2]._fieldSize = 2;
		m_FieldItems[3]._fieldType = (byte)FieldType.NAME.ordinal();
		m_FieldItems[3]._fieldSize = 40;
		m_FieldItems[4]._fieldType = (byte)FieldType.PROP.ordinal();
		m_FieldItems[4]._fieldSize = 2;
	}
}
