/*
 * Base for media file records that serialize into one fixed-layout block: status, file index,
 * type, a 256-byte name field, size, the date and time parts, then 15 reserved bytes.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.util.ByteArray;

public abstract class AbstractFileInfo extends MediaFileInfo{
	protected short _fileIndex;
	protected int _fileType;
	protected String _fileName;
	protected int _fileSize;
	protected short _year;
	protected byte _month;
	protected byte _day;
	protected byte _hour;
	protected byte _minute;
	protected byte _second;
	protected byte[] _reserved = new byte[15];
	protected ByteArray _byteArray = new ByteArray();
	
	/**
	 * Appends to the single _byteArray the instance holds, so a second call adds another copy of
	 * the record after the first.
	 */
	protected void makePacket(){
		_byteArray.add(_status);
		_byteArray.add(_fileIndex);
		_byteArray.add(_fileType);
		_byteArray.add(_fileName,256);
		_byteArray.add(_fileSize);
		_byteArray.add(_year);
		_byteArray.add(_month);
		_byteArray.add(_day);
		_byteArray.add(_hour);
		_byteArray.add(_minute);
		_byteArray.add(_second);
		_byteArray.add(_reserved);
	}
	
	protected void makeFileSizePacket(){
		_byteArray.add(_status);
	}
}
