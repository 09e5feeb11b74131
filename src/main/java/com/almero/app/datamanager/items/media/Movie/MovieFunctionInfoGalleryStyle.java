/*
 * Fills the movie capability response for gallery-style storage. It picks one of two loaders
 * depending on which SD cards DataManagerUtil reports as enabled, then appends three fixed format
 * records and a 1088-byte reserved block after the base fields. The single-storage loader reports
 * only external figures and a total video count. The dual loader splits the counts between the
 * primary storage and a second card by path prefix through getMediaCount, which queries
 * MediaStore. Both loaders create the DCIM/Camera folders if they are missing.
 */
package com.almero.app.datamanager.items.media.Movie;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.almero.app.datamanager.items.media.AbstractFunctionInfo;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.MemoryStatus;

import java.io.File;

/**
 * 영상의 기능 정보를 생성하는 클래스
 *
 */
public class MovieFunctionInfoGalleryStyle extends AbstractFunctionInfo
{
    /**
     * 동영상 형식 정보
     *
     */
    private class MovieFormatInfo
    {
        int _size;
        int _fileType;
        short _maxWidth;
        short _maxHeight;
        byte[] _reserved;
        
        public MovieFormatInfo()
        {
            _reserved = new byte[52];
        }
    }
    
    byte[] _reserved;
    MovieFormatInfo[] _movieFormatInfoes;
    
    /**
     * 생성자
     */
    public MovieFunctionInfoGalleryStyle()
    {
        // Trailing reserved block of 1088 zero bytes, written last by makePacket.
        _reserved = new byte[1088];
        
        _movieFormatInfoes = new MovieFormatInfo[3];
        for(int i = 0 ; i < 3 ; i++)
        {
        	_movieFormatInfoes[i] = new MovieFormatInfo();
            _movieFormatInfoes[i]._size = 12;
            _movieFormatInfoes[i]._maxWidth = (short) 0xffff;
            _movieFormatInfoes[i]._maxHeight = (short) 0xffff;
        }
        // Type codes are set once here, so each getData call only has to refresh the storage
        // fields.
        _movieFormatInfoes[0]._fileType = 32;
        _movieFormatInfoes[1]._fileType = 38;
        _movieFormatInfoes[2]._fileType = 33;
    }
    
	protected DataProperties getData()
    {	
    	
		boolean isInternalSDEnable = DataManagerUtil.isInternalSDEnable();
		boolean isExternalSDEnable = DataManagerUtil.isExternalSDEnable();
		
		// Only when both cards are enabled are the figures split between internal and external.
		if( true == isInternalSDEnable && true == isExternalSDEnable)
		{
			loadDataExtMem();
		}
		else if( true == isExternalSDEnable ) 
		{
			// The same loader runs when only the external card is enabled or when neither is.
			loadData();
		}	
		else
		{
			loadData();
		}
		
		// Runs after either loader so the inherited fields are filled before super.makePacket
		// serializes them.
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
		
		// Each record is written field by field in declaration order, followed by its 52 reserved
		// bytes.
		for(int i = 0 ; i < 3 ; i++)
		{
            _byteArray.add( _movieFormatInfoes[ i ]._size );
            _byteArray.add( _movieFormatInfoes[ i ]._fileType );
            _byteArray.add( _movieFormatInfoes[ i ]._maxWidth );
            _byteArray.add( _movieFormatInfoes[ i ]._maxHeight );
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
        // Sent as the enum's ordinal, so the order of ExtMemory constants decides the byte value.
        _isExtMemory = (byte) ExtMemory.SUPPORT_EXT.ordinal();
        
        if (MemoryStatus.externalMemoryAvailable()) 
        {
            // In this mode internal memory is reported as empty and all sizes go into the external
            // fields.
            _totalMemory = 0;
            _freeMemory = 0;
            _extTotalMemory = MemoryStatus.getTotalExternalMemorySize();
            _extFreeMemory = MemoryStatus.getAvailableExternalMemorySize();
            // With hasInternal false, getMediaCount counts every external video row and ignores
            // isExternal; the short cast wraps counts above 32767 to negative values.
            _extUsedFileCount = (short)getMediaCount( false ,  true );            
            DataManagerUtil.writeLog("external memory available");
        } 
        else 
        {
            _totalMemory = 0;
            _freeMemory = 0;
            _extTotalMemory = 0;
            _extFreeMemory = 0;
            _extUsedFileCount = 0;
            DataManagerUtil.writeLog("external memory not available");
        }
        
        _extFileDir = "sdcard/DCIM/Camera/";
        
        _maxFileSize = -1;
        _maxFileNameSize = 256;
        _maxFileCount = -1;
        _extMaxFileCount = -1;
        _usedFileCount = 0;
        DataManagerUtil.writeLog("_usedFileCount="+_usedFileCount);
        DataManagerUtil.writeLog("_extUsedFileCount="+_extUsedFileCount);
        _extMaxFileDisplayCount = -1;
        _isCombileList = 0;
        _listReadable = 1;
        _fileReadable = 1;
        _fileWritable = 1;

        _supportFormatCount = 3;		
		
		String storageDir = "/mnt/sdcard/DCIM/Camera/";
		File dir = new File(storageDir);
		
		// DCIM is created first if missing because mkdir makes only one directory level; results
		// are only logged, so a failure does not stop the packet.
		if( false == (dir.exists() && dir.isDirectory()) )
		{
			File parent = new File( "/mnt/sdcard/DCIM/" );
			if( !parent.exists() )
			{
				boolean result = parent.mkdir();
				DataManagerUtil.writeLog( "DCIM make result="+result);
			}
        	boolean result = dir.mkdir();
			DataManagerUtil.writeLog( "/DCIM/Camera/ result="+result);
		}
	}
	
	/**
	 * 동영상 기능 정보를 읽는다.(내장+외장 메모리 사용시)
	 */
	private void loadDataExtMem()
	{	
    	_fileDir = getInternalRootDir();
    	_extFileDir = getExternalRootDir();

    	// SUPPORTED is reported when the second card is present, SUPPORT_IN when it is not.
    	if( true == MemoryStatus.externalMemory2Available() )
    	{
    		_isExtMemory = (byte) ExtMemory.SUPPORTED.ordinal();
         	
    	}
    	else
    	{
    		_isExtMemory = (byte) ExtMemory.SUPPORT_IN.ordinal();
    	}
    	    	
    	
	 	// The primary external storage is reported here as the internal memory.
	 	if (MemoryStatus.externalMemoryAvailable())
        {
	 		_totalMemory = MemoryStatus.getTotalExternalMemorySize();
            _freeMemory = MemoryStatus.getAvailableExternalMemorySize();
            // Counts videos whose path does not start with the second card's root.
            _usedFileCount = (short)getMediaCount( true ,  false );
            DataManagerUtil.writeLog("internal memory available");
        } 
        else 
        {
            _totalMemory = 0;
            _freeMemory = 0;
            _usedFileCount = 0;
            DataManagerUtil.writeLog("internal memory not available");
        }
        
        if ( true == MemoryStatus.externalMemory2Available() )
        {
            _extTotalMemory = MemoryStatus.getTotalExternalMemory2Size();
            _extFreeMemory = MemoryStatus.getAvailableExternalMemory2Size();
            // Counts videos whose path starts with the second card's root.
            _extUsedFileCount = (short)getMediaCount( true ,  true );            
            DataManagerUtil.writeLog("external memory available");
        } 
        else 
        {
            _extTotalMemory = 0;
            _extFreeMemory = 0;
            _extUsedFileCount = 0;
            DataManagerUtil.writeLog("external memory not available");
        }
        
	 	DataManagerUtil.writeLog("_usedFileCount="+_usedFileCount);
        DataManagerUtil.writeLog("_extUsedFileCount="+_extUsedFileCount);

        _maxFileSize = -1;
        _maxFileNameSize = 256;
        _maxFileCount = -1;
        _extMaxFileCount = -1;
        _extMaxFileDisplayCount = -1;
        _isCombileList = 0;
        _listReadable = 1;
        _fileReadable = 1;
        _fileWritable = 1;
        _supportFormatCount = 3;		
		
		String storageDir = "/mnt/sdcard/DCIM/Camera/";
		File dir = new File(storageDir);
		
		if( false == (dir.exists() && dir.isDirectory()) )
		{
			File parent = new File( "/mnt/sdcard/DCIM/" );
			if( !parent.exists() )
			{
				boolean result = parent.mkdir();
				DataManagerUtil.writeLog( "DCIM make result="+result);
			}
        	boolean result = dir.mkdir();
			DataManagerUtil.writeLog( "/DCIM/Camera/ result="+result);
		}
		
		// Same create-if-missing step as above, repeated for the second card's camera folder.
		String storageDir2 = "/mnt/sdcard/external_sd/DCIM/Camera/";
		File dir2 = new File(storageDir2);

		if( false == (dir2.exists() && dir2.isDirectory()) )
		{
			File parent = new File( "/mnt/sdcard/external_sd/DCIM/" );
			if( !parent.exists() )
			{
				boolean result = parent.mkdir();
				DataManagerUtil.writeLog( "DCIM make result="+result);
			}
			boolean result = dir2.mkdir();
			DataManagerUtil.writeLog( "/external_sd/DCIM/Camera/ result="+result);
		}
	}
	
	/**
	 * 미디어 파일 개수를 구한다.
	 * 외장메모리 폴더 별로 파일 개수를 가져올 수 있다.
	 */
	protected int getMediaCount(boolean hasInternal , boolean isExternal)
	{
        // Returns 0 without querying when no context is available.
        Context context = DataManagerUtil.getContext();
        if( context == null )
        {
            return 0;
        }

        ContentResolver cr = context.getContentResolver();

        Cursor resultSet = null;
		// With hasInternal true, rows are split on the second card's root: isExternal true counts
		// DATA values starting with that root, false counts all others, so a root of /x gives the
		// condition "like '/x%'". With hasInternal false, every video row is counted.
		if( true == hasInternal )
		{
			String path = MemoryStatus.getExternalMemory2RootDir();
			if( true == isExternal )
			{
				// file path 값을 조건식으로 추가한다.
        			String selection = MediaStore.Video.Media.DATA + " like '" + path + "%'";
        			// path 정보를 통해 디비정보를 구한다.
        			resultSet = cr.query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  null, selection, null, null);
			}
			else
			{
				// file path 값을 조건식으로 추가한다.
        			String selection = MediaStore.Video.Media.DATA + " not like '" + path + "%'";
        			// path 정보를 통해 디비정보를 구한다.
        			resultSet = cr.query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  null, selection, null, null);
			}
		}
		else
		{
			resultSet = cr.query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		}

        // A null cursor is reported as 0 files.
        if( resultSet == null )
        {
            return 0;
        }

        int count = 0;
        try
        {
          // If getCount throws, the exception is printed and the count stays 0.
          count = resultSet.getCount();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          // Closed in finally so the cursor is released whether or not getCount succeeds.
          if(resultSet != null) resultSet.close();
        }
        return count;
	}
}
