/*
 * Fills the movie capability response. loadData sets the inherited storage and limit fields,
 * reporting the external storage sizes as both main and external memory, and makePacket appends
 * three format records and a 1088-byte reserved block after the base fields. The records are built
 * in the constructor but get their type codes only in loadData, so loadData must run before
 * makePacket, as getData does.
 */
package com.almero.app.datamanager.items.media.Movie;

import com.almero.app.datamanager.items.media.AbstractFunctionInfo;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.MemoryStatus;

/**
 * 영상의 기능 정보를 생성하는 클래스
 *
 */
public class MovieFunctionInfo extends AbstractFunctionInfo
{
    /**
     * 동영상 형식 정보
     *
     */
    private class MovieFormatInfo
    {
        /**
         * The constructor sets this to 12 for every record.
         */
        int _size;
        int _fileType;
        short _width;
        short _height;
        /**
         * 52 zero bytes written after each record's fields.
         */
        byte[] _reserved;
        
        public MovieFormatInfo()
        {
            _reserved = new byte[52];
        }
    }
    
    MovieFormatInfo movieFormatInfo;
    byte[] _reserved;
    MovieFormatInfo[] _movieFormatInfoes;
    
    /**
     * 생성자
     */
    public MovieFunctionInfo()
    {
        movieFormatInfo = new MovieFormatInfo();
        _reserved = new byte[1088];
        
        _movieFormatInfoes = new MovieFormatInfo[3];
        for(int i = 0 ; i < 3 ; i++)
        {
        	_movieFormatInfoes[i] = new MovieFormatInfo();
            _movieFormatInfoes[i]._size = 12;
            // (short) 0xffff is -1 once stored in a short.
            _movieFormatInfoes[i]._width = (short) 0xffff;
            _movieFormatInfoes[i]._height = (short) 0xffff;
        	
        }
    }
    
	protected DataProperties getData()
    {	
	// loadData fills the inherited fields and type codes that super.makePacket and the record loop
	// then serialize.
	loadData();
	makePacket();
	
	_properties.setResponsePacket( _byteArray.get() );
    	_properties.setTitle( "Get Movie Function Info" );
	
	return _properties;
    }     
    
	/**
	 * 기능 정보 패킷을 만든다.
	 */
	@Override
	protected void makePacket()
	{
		super.makePacket();
		
		// The loop bound of 3 matches _supportFormatCount set in loadData and the array size from
		// the constructor.
		for(int i = 0 ; i < 3 ; i++)
		{
            _byteArray.add( _movieFormatInfoes[ i ]._size );
            _byteArray.add( _movieFormatInfoes[ i ]._fileType );
            _byteArray.add( _movieFormatInfoes[ i ]._width );
            _byteArray.add( _movieFormatInfoes[ i ]._height );
            _byteArray.add( _movieFormatInfoes[i]._reserved );
		}
		
          _byteArray.add( _reserved );
	}  
	
	/**
	 * 동영상 기능 정보를 읽는다.
	 */
	private void loadData()
	{
        _fileDir = "";
        _isExtMemory = (byte) ExtMemory.SUPPORTED.ordinal();
        
        // When external storage is absent, all four size fields are reported as 0.
        if (MemoryStatus.externalMemoryAvailable()) 
        {
            _totalMemory = MemoryStatus.getTotalExternalMemorySize();
            _freeMemory = MemoryStatus.getAvailableExternalMemorySize();
            _extTotalMemory = MemoryStatus.getTotalExternalMemorySize();
            _extFreeMemory = MemoryStatus.getAvailableExternalMemorySize();
            DataManagerUtil.writeLog("external memory available");
        } 
        else 
        {
            _totalMemory = 0;
            _freeMemory = 0;
            _extTotalMemory = 0;
            _extFreeMemory = 0;
            DataManagerUtil.writeLog("external memory not available");
        }
        _extFileDir = "sdcard/DCIM/Camera/";
        
        _maxFileSize = -1;
        _maxFileNameSize = 256;
        _maxFileCount = 2000;
        _usedFileCount = 0;
        DataManagerUtil.writeLog("movie _usedFileCount="+_usedFileCount);
        _extMaxFileCount = -1;
        _extUsedFileCount = 0;
        _extMaxFileDisplayCount = 500;
        _isCombileList = 0;
        _listReadable = 1;
        _fileReadable = 1;
        _fileWritable = 1;
        _supportFormatCount = 3;
        
        // Type codes for the three records, in packet order.
        movieFormatInfo._fileType = 32;
        _movieFormatInfoes[0]._fileType = 32;
        _movieFormatInfoes[1]._fileType = 38;
        _movieFormatInfoes[2]._fileType = 33;
	}
}
