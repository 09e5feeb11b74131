/*
 * Builds the photo function-info response: the storage capacity, the file limits and four
 * supported-format entries. The constructor gives each format entry default limits. loadData fills
 * the shared superclass fields from external storage, creates DCIM/Camera if needed and counts its
 * files, and assigns the format type codes. makePacket then appends the superclass part, the four
 * entries and a trailing reserved block to _byteArray.
 */
package com.almero.app.datamanager.items.media.photo;

import android.os.Environment;

import com.almero.app.datamanager.items.media.AbstractFunctionInfo;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.FileUtil;
import com.almero.app.datamanager.util.MemoryStatus;

import java.io.File;

/**
 * Photo Function 정보 생성 클래스
 *
 */
public class PhotoFunctionInfo extends AbstractFunctionInfo
{
    /**
     * One entry per supported format; makePacket writes _size first, then the type, max x and y,
     * both max sizes, and 30+14 reserved bytes.
     */
    private class PhotoFormatInfo 
    {
        int _fileType; // file type
        short _maxPos_x;
        short _maxPos_y;
        int _maxSize; // 내부 메모리용 최대 크기
        int _extMaxSize; // 외부 메모리용 최대 크기
        int _size;
        byte[] _reserved = new byte[30];
        byte[] _reserved2 = new byte[14];
    }
    
    // Photo Format별 정보 리스트
    PhotoFormatInfo[] _photoFormatInfoes = new PhotoFormatInfo[4];
    /**
     * 1024 zero bytes written after all four format entries.
     */
    byte[] _reserved2;
    
    public PhotoFunctionInfo() 
    {
        // 포맷별 정보 초기화
        for ( int i = 0; i < 4; i++ )
        {
            // Each entry starts with _size 50, -1 for the max position and the internal max size,
            // and 0 for the external max size; _fileType is assigned later in loadData.
            _photoFormatInfoes[i] = new PhotoFormatInfo();
            _photoFormatInfoes[i]._size = 50;
            _photoFormatInfoes[i]._maxPos_x = -1;
            _photoFormatInfoes[i]._maxPos_y = -1;
            _photoFormatInfoes[i]._maxSize = -1;
            _photoFormatInfoes[i]._extMaxSize = 0;
        }
        _reserved2 = new byte[1024];
    }
    
    protected DataProperties getData()
    {
        loadData();
        makePacket();
        
        _properties.setResponsePacket( _byteArray.get() );
        
        _properties.setTitle( "Get Photo Function Info" );

        return _properties;
    }
    
    @Override
    protected void makePacket()
    {
        super.makePacket();

        // The bound of 4 matches both the array length and the _supportFormatCount that loadData
        // sets.
        for ( int i = 0; i < 4; i++ ) 
        {
            _byteArray.add( _photoFormatInfoes[i]._size );
            _byteArray.add( _photoFormatInfoes[i]._fileType );
            _byteArray.add( _photoFormatInfoes[i]._maxPos_x );
            _byteArray.add( _photoFormatInfoes[i]._maxPos_y );
            _byteArray.add( _photoFormatInfoes[i]._maxSize );
            _byteArray.add( _photoFormatInfoes[i]._extMaxSize );
        
            _byteArray.add( _photoFormatInfoes[i]._reserved );
            _byteArray.add( _photoFormatInfoes[i]._reserved2 );
        }
        _byteArray.add( _reserved2 );
    }
    
    private void loadData()
    {
        _fileDir = "";
        // External memory is always reported as supported; only the sizes and the used count
        // depend on its availability.
        _isExtMemory = (byte)ExtMemory.SUPPORTED.ordinal();
        _extFileDir = "sdcard/DCIM/Camera/";
        if ( MemoryStatus.externalMemoryAvailable() )
        {
            // Internal and external totals both come from external storage, so the same figures
            // appear twice when it is mounted, and all four are 0 otherwise.
            _totalMemory = MemoryStatus.getTotalExternalMemorySize();
            _freeMemory = MemoryStatus.getAvailableExternalMemorySize();
            _extTotalMemory = MemoryStatus.getTotalExternalMemorySize();
            _extFreeMemory = MemoryStatus.getAvailableExternalMemorySize();
            DataManagerUtil.writeLog( "external memory available" );
            DataManagerUtil.writeLog( "_extTotalMemory=" + _extTotalMemory );
            DataManagerUtil.writeLog( "_extFreeMemory=" + _extFreeMemory );
        } 
        else
        {
            _totalMemory = 0;
            _freeMemory = 0;
            _extTotalMemory = 0;
            _extFreeMemory = 0;
            DataManagerUtil.writeLog( "external memory not available" );
        }
        _maxFileSize = -1;
        _maxFileNameSize = 256; 
        _maxFileCount = -1;
        _usedFileCount = 0;
        DataManagerUtil.writeLog( "_usedFileCount=" + _usedFileCount );
        _extMaxFileCount = -1;
        // 외부 카메라 디렉토리가 없으면 만들어준다.
        File file = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" );
        // When DCIM/Camera is missing or not a directory, DCIM is created first, because mkdir
        // makes only the last path level; the results are logged but not acted on.
        if ( !file.exists() || !file.isDirectory() )
        {
            File dcim = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" );
            if ( !dcim.exists() )
            {
                boolean isSuccess = dcim.mkdir();
                DataManagerUtil.writeLog( "DCIM make result="  + isSuccess );
            }
            boolean isSuccess = file.mkdir();
            DataManagerUtil.writeLog( "/DCIM/Camera/ result="  + isSuccess );
        }
        // The used count is the size of FileUtil.getFileList for the camera directory, narrowed to
        // short.
        if ( MemoryStatus.externalMemoryAvailable() )
            _extUsedFileCount  = (short)FileUtil.getFileList( file ).size();
        else
            _extUsedFileCount  = 0;
        _extMaxFileDisplayCount = -1;
        _isCombileList = 0;
        _listReadable = 1;
        _fileReadable = 1;
        _fileWritable = 1;
        
        _supportFormatCount = 4;
        
        // The four entries get type codes 11 to 14 in order; 11 is also the type PhotoFileInfo
        // writes.
        _photoFormatInfoes[0]._fileType = 11;
        _photoFormatInfoes[1]._fileType = 12;
        _photoFormatInfoes[2]._fileType = 13;
        _photoFormatInfoes[3]._fileType = 14;

    }
}
