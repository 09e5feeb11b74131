/*
 * Abstract base for one media database record read through a Cursor, holding its id, type, path,
 * size and modification time; it writes the shared part of a reply into _byteArray, and subclasses
 * supply getData.
 */
package com.almero.app.datamanager.items.media;

import android.database.Cursor;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.util.ByteArray;

public abstract class MediaDbInfo extends Item{
	protected int _nDbLength;

	protected short _year;
	protected byte _month;
	protected byte _day;
	protected byte _hour;
	protected byte _minute;
	protected byte _second;
	
	protected long _fileId;
	protected short _fileTypeLength;
	protected String _fileType;
	protected short _filePathLength;
	protected String _filePath;
	protected long _fileSize;
		
	protected ByteArray _byteArray = new ByteArray();
	protected Cursor _cursor;
	
	protected MediaDbInfo(Cursor cursor) {
		_cursor = cursor;
	}
	
	protected abstract byte[] getData();
	
	/**
	 * Field order on the wire: status, id, type length and type, path length and path, size, then
	 * year down to second.
	 */
	protected void addBasicData() {
		_byteArray.add(_status);
		_byteArray.add(_fileId);
		_byteArray.add(_fileTypeLength);
		_byteArray.add(_fileType, _fileTypeLength);
		_byteArray.add(_filePathLength);
		_byteArray.add(_filePath, _filePathLength);
		_byteArray.add(_fileSize);
		_byteArray.add(_year);
		_byteArray.add(_month);
		_byteArray.add(_day);
		_byteArray.add(_hour);
		_byteArray.add(_minute);
		_byteArray.add(_second);
	}
	
	protected int getDbLength() {
		return _nDbLength;
	}
	
	protected boolean isDateModifiedValid(long date) {
		// Both bounds are exclusive, so a date equal to either bound is rejected.
		return date > 157680000 && date < 2049840000;
	}
}
