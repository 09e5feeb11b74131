package com.almero.app.datamanager.items;

/**
 * file item's entities 
 *
 */
public class FieldItems {
	/**
	 * The field type is a single byte and the size is an unsigned 16-bit char.
	 */
	public byte _fieldType;
	
	/**
	 * max integer value is 65535
	 */
	public char _fieldSize;
}
