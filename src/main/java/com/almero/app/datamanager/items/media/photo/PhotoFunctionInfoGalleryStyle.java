/*
 * Builds the response packet that reports photo storage and format capabilities. The constructor
 * fills four fixed format records. getData picks one of two loaders from the SD-card flags in
 * DataManagerUtil, then makePacket and places the bytes on _properties. Each loader sets the
 * inherited fields: directory paths, memory totals and free space, image counts from MediaStore,
 * file limits and access flags. Each loader also creates a DCIM/Camera directory on the storage it
 * reports if that directory is missing. makePacket appends the superclass output, then the four
 * format records, then a 1024-byte reserved block.
 */
package com.almero.app.datamanager.items.media.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.almero.app.datamanager.items.media.AbstractFunctionInfo;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.MemoryStatus;

import java.io.File;

public class PhotoFunctionInfoGalleryStyle extends AbstractFunctionInfo {

	/**
	 * One format record of the packet. The two reserved arrays are written as zero-filled padding
	 * of 30 and 14 bytes after the numeric fields.
	 */
	private class PhotoFormatInfo{
		int _size;         // structure size in byte
		int _fileType;     // file type
		short _maxPos_x;   // max support resize resolution x
		short _maxPos_y;   // max support resize resolution y
		int _maxSize;      // max size file
		int _extMaxSize;   // additional information
		byte[] _reserved;  // reserved, total 30 byte
		byte[] _reserved2; // reserved, total 14 byte
		
		public PhotoFormatInfo()
		{
			_reserved = new byte[30];
			_reserved2 = new byte[14];
		}
	}

	// supported total format count(fix to 4)
	PhotoFormatInfo[] _photoFormatInfoes;
	byte[] _reserved2;	   // reserved2 (1KByte)

	public PhotoFunctionInfoGalleryStyle()
	{
		_photoFormatInfoes = new PhotoFormatInfo[4]; // 4 type
		
		// Every record starts with the same size value and with the limits set to "none". Only
		// _fileType differs, and it is set after the loop.
		for(int i=0; i<4; i++) {
			_photoFormatInfoes[i] = new PhotoFormatInfo();
			_photoFormatInfoes[i]._size = 50;
			_photoFormatInfoes[i]._maxPos_x = -1; // NONE
			_photoFormatInfoes[i]._maxPos_y = -1; // NONE
			_photoFormatInfoes[i]._maxSize = -1;  // NONE
			_photoFormatInfoes[i]._extMaxSize = 0; // additional information value: NONE
		}

		// File Type : H'0000000B, H'0000000C, H'0000000D, H'0000000E
		_photoFormatInfoes[0]._fileType = (0x0000000B);
		_photoFormatInfoes[1]._fileType = (0x0000000C);
		_photoFormatInfoes[2]._fileType = (0x0000000D);
		_photoFormatInfoes[3]._fileType = (0x0000000E);
		
		_reserved2 = new byte[1024]; // reserved2 (1KByte)
	}	
	
	/**
	 * Get a function information on Photo
	 * 
	 * @return A get request
	 */
	protected DataProperties getData() {
		final boolean isInternalSD	= DataManagerUtil.isInternalSDEnable();
		final boolean isExternalSD	= DataManagerUtil.isExternalSDEnable();
		
		// Only when both the internal and the external card are enabled does the code use
		// loadDataExtMem, which reports two storage roots. Every other combination, including
		// neither card, goes to loadData, which reports one fixed camera path as external memory.
		if(true == isInternalSD && true == isExternalSD) {
			loadDataExtMem();
		}
		else if(true == isExternalSD) {
			loadData();
		}
		else {
			loadData();
		}

		makePacket();

		_properties.setResponsePacket(_byteArray.get());
		_properties.setTitle("Get Photo Function Info");

		return _properties;
	}

	@Override
	protected void makePacket() {
		super.makePacket();

		// Records are written in index order. Each is written as size, type, max x, max y, max
		// size, extra size, then 30 and 14 reserved bytes, so the receiver sees the types in the
		// order set in the constructor.
		for(int i=0; i<4; i++) {
			_byteArray.add(_photoFormatInfoes[i]._size);
			_byteArray.add(_photoFormatInfoes[i]._fileType);
			_byteArray.add(_photoFormatInfoes[i]._maxPos_x);
			_byteArray.add(_photoFormatInfoes[i]._maxPos_y);
			_byteArray.add(_photoFormatInfoes[i]._maxSize);
			_byteArray.add(_photoFormatInfoes[i]._extMaxSize);
			_byteArray.add(_photoFormatInfoes[i]._reserved);
			_byteArray.add(_photoFormatInfoes[i]._reserved2);
		}
		_byteArray.add(_reserved2); // reserved2 (1KByte)
	}

	private void loadData() {
		_fileDir			= "";
		
		_isExtMemory		= (byte) ExtMemory.SUPPORT_EXT.ordinal(); // use only external memory
		_extFileDir			= "/mnt/sdcard/DCIM/Camera/";     // path for external memory

		// The internal totals are zero in both branches. Only the ext fields carry sizes and
		// counts on this path.
		if(MemoryStatus.externalMemoryAvailable())
		{
			_totalMemory		= 0;
			_freeMemory			= 0;
			_extTotalMemory		= MemoryStatus.getTotalExternalMemorySize();
			_extFreeMemory		= MemoryStatus.getAvailableExternalMemorySize();
			// With accordLocation false, the second argument is ignored and every image in the
			// MediaStore external content table is counted, whatever its path.
			_extUsedFileCount	= (short) getMediaCount(false, true);
			DataManagerUtil.writeLog("external memory available");
			DataManagerUtil.writeLog("_extTotalMemory=" + _extTotalMemory);
			DataManagerUtil.writeLog("_extFreeMemory=" + _extFreeMemory);
		}
		else
		{
			_totalMemory		= 0;
			_freeMemory			= 0;
			_extTotalMemory		= 0;
			_extFreeMemory		= 0;
			_extUsedFileCount	= 0;
			DataManagerUtil.writeLog("external memory not available");
		}
		
		_maxFileSize		= -1;              // end file size is possible to transmit
		// NONE

		_maxFileNameSize	= 256;             // end file name size is possible to transmit (TBD)
		_maxFileCount		= -1;              // max. support file count (-1 : NONE)
		_extMaxFileCount	= -1;              // max. support file count (-1 : NONE)
		_usedFileCount		= 0;
		

		DataManagerUtil.writeLog("_usedFileCount=" + _usedFileCount);
		DataManagerUtil.writeLog("_extUsedFileCount=" + _extUsedFileCount);
		
		// Create the camera directory if it is missing
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/");
		// The path checked here comes from Environment, not from the _extFileDir string reported
		// above. File.mkdir creates only one level, so DCIM is made first when it is absent. A
		// false result is only logged and loading continues.
		if( !file.exists() || !file.isDirectory() ){
			File dcim = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/");
			if( !dcim.exists() ){
				boolean result = dcim.mkdir();
				DataManagerUtil.writeLog("DCIM make result=" + result );				
			}
			boolean result = file.mkdir();
			DataManagerUtil.writeLog("/DCIM/Camera/ result=" + result );		
		}
		
		_extMaxFileDisplayCount	= -1; // -1:NONE
		_isCombileList		= 0;
		_listReadable 		= 1;	 
		_fileReadable 		= 1;
		_fileWritable 		= 1;
		// Matches the four records that makePacket writes.
		_supportFormatCount	= 4;
	}
	
	private void loadDataExtMem() {
		this._fileDir			= super.getInternalRootDir();
		this._extFileDir		= super.getExternalRootDir();
		
		// SUPPORTED when the second external storage is present, otherwise the internal-only
		// value. The memory figures below follow the same two availability checks.
		if(true == MemoryStatus.externalMemory2Available())
		{
			this._isExtMemory		= (byte) ExtMemory.SUPPORTED.ordinal();
		}
		else
		{
			this._isExtMemory		= (byte) ExtMemory.SUPPORT_IN.ordinal();	// use only internal memory
		}
		
		if(MemoryStatus.externalMemoryAvailable())
		{
			// The "internal" totals come from MemoryStatus's external-memory queries. The "ext"
			// totals further down come from its second-external-memory queries.
			this._totalMemory		= MemoryStatus.getTotalExternalMemorySize();
			this._freeMemory		= MemoryStatus.getAvailableExternalMemorySize();
			// Counts images whose path does not start with the second external root, and so
			// excludes what is counted for the card.
			this._usedFileCount		= (short) getMediaCount(true, false);
			DataManagerUtil.writeLog("internal memory available");
		}
		else
		{
			this._totalMemory		= 0;
			this._freeMemory		= 0;
			this._usedFileCount		= 0;
			DataManagerUtil.writeLog("internal memory not available");
		}

		if(MemoryStatus.externalMemory2Available())
		{
			this._extTotalMemory	= MemoryStatus.getTotalExternalMemory2Size();
			this._extFreeMemory		= MemoryStatus.getAvailableExternalMemory2Size();
			// Counts only the images whose path starts with the second external root.
			this._extUsedFileCount	= (short) getMediaCount(true, true);
			DataManagerUtil.writeLog("external memory available");
		}
		else
		{
			this._extTotalMemory	= 0;
			this._extFreeMemory		= 0;
			this._extUsedFileCount	= 0;
			DataManagerUtil.writeLog("external memory not available");
		}

		DataManagerUtil.writeLog("_usedFileCount=" + _usedFileCount);
		DataManagerUtil.writeLog("_extUsedFileCount=" + _extUsedFileCount);
		
		this._maxFileSize		= -1;              // end file size is possible to transmit
		// NONE
		this._maxFileNameSize	= 256;             // end file name size is possible to transmit (TBD)
		this._maxFileCount		= -1;              // max. support file count (-1 : NONE)
		this._extMaxFileCount	= -1;              // max. support file count (-1 : NONE)
		
		// Create the camera directories if they are missing
		File file = new File(_fileDir + "/DCIM/Camera/");
		if( !file.exists() || !file.isDirectory() ){
			File dcim = new File(_fileDir + "/DCIM/");
			if( !dcim.exists() ){
				boolean result = dcim.mkdir();
				DataManagerUtil.writeLog("DCIM make result=" + result );				
			}
			boolean result = file.mkdir();
			DataManagerUtil.writeLog("/DCIM/Camera/ result=" + result );		
		}
		
		file = new File(_extFileDir + "/DCIM/Camera/");
		if( !file.exists() || !file.isDirectory() ){
			File dcim = new File(_extFileDir + "/DCIM/");
			if( !dcim.exists() ){
				boolean result = dcim.mkdir();
				DataManagerUtil.writeLog("DCIM make result=" + result );				
			}
			boolean result = file.mkdir();
			DataManagerUtil.writeLog(_extFileDir + "/DCIM/Camera/" + result );		
		}
		
		this._extMaxFileDisplayCount	= -1; // -1:NONE
		this._isCombileList		= 0;
		this._listReadable 		= 1;	 
		this._fileReadable 		= 1;
		this._fileWritable 		= 1;
		this._supportFormatCount	= 4;
	}
	
	
	
	/**
	 * Returns the row count of an image query on MediaStore. It returns 0 when there is no
	 * context, when the query gives no cursor or when getCount throws. With accordLocation true,
	 * rows are filtered by path prefix: for a root of /storage/sd1, sdcard true selects DATA like
	 * '/storage/sd1%' and false selects its complement.
	 */
	protected int getMediaCount(boolean accordLocation, boolean sdcard)
	{
		int			nCount = 0;
		Context		context = DataManagerUtil.getContext();

		if(null == context)
		{
			return nCount;
		}

		ContentResolver contentResolver = context.getContentResolver();
		Cursor			cursor 			= null;

		if(false == accordLocation)
		{
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		}
		else
		{
			String strSelection = null;
			String strPath = MemoryStatus.getExternalMemory2RootDir();
			if(true == sdcard)
			{
				strSelection = MediaStore.Images.Media.DATA + " like '" + strPath + "%'";
			}
			else
			{
				strSelection = MediaStore.Images.Media.DATA + " not like '" + strPath + "%'";
			}
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, strSelection, null, null);
		}
		
		// The do/while(false) lets the null-cursor case break straight to the return with nCount
		// still 0.
		do
		{
			if(null == cursor)
			{
				break;
			}
			
			try
			{
				nCount = cursor.getCount();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The cursor is closed whether or not getCount succeeded.
				cursor.close();
			}
		} while( false );
		
		return nCount;
	}

}
