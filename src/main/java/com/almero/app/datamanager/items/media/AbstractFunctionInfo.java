/*
 * Base for the storage description of a media function. makePacket writes the internal and
 * external directories, memory totals, file count and size limits, access flags and 15 pak names
 * in a fixed order, with fixed-width string fields. The root directory helpers turn a storage root
 * path into a camera folder path that has its first segment removed.
 */
package com.almero.app.datamanager.items.media;

import android.os.Environment;

import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.MemoryStatus;

import java.util.StringTokenizer;

public abstract class AbstractFunctionInfo extends MediaFunctionInfo {
	public static enum ExtMemory {
		NOT_SUPPORTED,
		SUPPORTED,
		SUPPORT_IN,
		SUPPORT_EXT,
	}
	
	/**
	 * Nothing in this class assigns it, so makePacket always writes 0 as the item count.
	 */
	private short _itemCount = 0;
	protected String _fileDir;
	protected byte _isExtMemory;
	protected String _extFileDir;
	protected long _totalMemory;
	protected long _freeMemory;
	protected long _extTotalMemory;
	protected long _extFreeMemory;
	protected int _maxFileSize;
	protected short _maxFileNameSize;
	protected short _maxFileCount;
	protected short _usedFileCount;
	protected short _extMaxFileCount;
	protected short _extUsedFileCount;
	protected short _extMaxFileDisplayCount;
	protected byte _isCombileList;
	protected byte _listReadable;
	protected byte _fileReadable;
	protected byte _fileWritable;
	protected byte _supportFormatCount;
	protected PakInfo _pakInfo = new PakInfo();
	protected byte[] _reserved = new byte[30];
	protected ByteArray _byteArray = new ByteArray();
	protected DataProperties _properties = new DataProperties();
	
	/**
	 * Holds 15 names preset to empty strings, so every slot holds a string when makePacket writes
	 * each one as a 50-byte field.
	 */
	private class PakInfo {
		int _usedFlashCount;
		String[] _usedFlashName;
		
		private PakInfo() {
			_usedFlashName = new String[15];
			for(int i=0 ; i < _usedFlashName.length ; i++) {
				_usedFlashName[i] = "";
			}
		}
	}
	
	protected void makePacket(){
		_byteArray.add(_itemCount);
		_byteArray.add(_status);
		_byteArray.add(_fileDir,256);
		_byteArray.add(_isExtMemory);
		_byteArray.add(_extFileDir,256);
		_byteArray.add(_totalMemory);
		_byteArray.add(_freeMemory);
		_byteArray.add(_extTotalMemory);
		_byteArray.add(_extFreeMemory);
		_byteArray.add(_maxFileSize);
		_byteArray.add(_maxFileNameSize);
		_byteArray.add(_maxFileCount);
		_byteArray.add(_usedFileCount);
		_byteArray.add(_extMaxFileCount);
		_byteArray.add(_extUsedFileCount);
		_byteArray.add(_extMaxFileDisplayCount);
		_byteArray.add(_isCombileList);
		_byteArray.add(_listReadable);
		_byteArray.add(_fileReadable);
		_byteArray.add(_fileWritable);
		_byteArray.add(_supportFormatCount);
		
		_byteArray.add(_pakInfo._usedFlashCount);
		// The bound 15 matches the array made by PakInfo, and the order of these adds is the
		// record layout, so reordering them changes the packet.
		for(int i=0 ; i < 15 ; i++) {
			_byteArray.add(_pakInfo._usedFlashName[i],50);
		}
		
		_byteArray.add(_reserved);	
	}
	
	protected String getInternalRootDir() {
		String path = Environment.getExternalStorageDirectory().getPath();

		return getRootDir(path);
	}

	protected String getExternalRootDir() {
		String path = MemoryStatus.getExternalMemory2RootDir();

		return getRootDir(path);
	}

	// Strips the first path segment and appends the camera folder
	private String getRootDir(String path) {
		StringTokenizer token = new StringTokenizer(path, "/");
		String value = token.nextToken();
		int location = value.getBytes().length;
		// The +2 skips the leading '/' and the '/' after the first segment, so path must start
		// with '/'. For /storage/emulated/0 the first token is storage (7 bytes), substring(9)
		// gives emulated/0, and the result is emulated/0/DCIM/Camera/.
		String temp = path.substring(location + 2);

		return temp + "/DCIM/Camera/";
	}
}
