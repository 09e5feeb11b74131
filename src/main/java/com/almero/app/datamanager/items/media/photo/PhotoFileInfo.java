/*
 * Produces a photo file-info packet and a file-size packet for a File. getData fills the
 * superclass fields from the file's name, length and last-modified time, and sets the photo fields
 * to fixed values. It then appends the superclass header followed by the photo-specific fields.
 */
package com.almero.app.datamanager.items.media.photo;

import com.almero.app.datamanager.items.media.AbstractFileInfo;
import com.almero.app.datamanager.util.DataManagerUtil;

import java.io.File;
import java.util.Calendar;

/**
 * Photo File 정보 생성 클래스
 *
 */
public class PhotoFileInfo extends AbstractFileInfo
{
    int _size;
    short _width;
    short _height;
    byte _isLocked;
    byte _isProtected;
    String _title;
    byte _slide;
    File _file;
    /**
     * 148 zero bytes, appended as the last block of the packet after the slide byte.
     */
    byte[] _reserved = new byte[148];
    
    public PhotoFileInfo()
    {
    }
    
   public PhotoFileInfo( File file )
    {
        _file = file;
    }
    
    public byte[] getData()
    {
        loadData();
        makePacket();
        return _byteArray.get();
    }
    
    @Override
    protected void makePacket()
    {
        super.makePacket();
        
        // The order after the header is: size as 4 bytes, width and height as 2 bytes each, lock,
        // protect, the title passed through fixData with length 129, slide, then the reserved
        // block.
        _byteArray.add( DataManagerUtil.intToBytes( _size ) );
        _byteArray.add( DataManagerUtil.shortToBytes( _width ) );
        _byteArray.add( DataManagerUtil.shortToBytes( _height ) );
        
        _byteArray.add( _isLocked );
        _byteArray.add( _isProtected );
        _byteArray.add( DataManagerUtil.fixData( _title.getBytes(), 129 ) );
        _byteArray.add( _slide );
        _byteArray.add( _reserved );
    }
    
    private void loadData()
    {
        _status = 0;
        _fileIndex = 1;
        _fileType = 11;
        _fileName = _file.getName();
        // The int cast keeps only the low 32 bits of the long length.
        _fileSize = (int) _file.length();
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis( _file.lastModified() );
        _year = (short) cal.get( Calendar.YEAR );
        // Calendar.MONTH is zero-based, hence the +1; for example, 0 becomes 1.
        _month = (byte) ( cal.get( Calendar.MONTH ) + 1 );
        _day = (byte) cal.get( Calendar.DATE );
        _hour = (byte) cal.get( Calendar.HOUR_OF_DAY );
        _minute = (byte) cal.get( Calendar.MINUTE );
        _second = (byte) cal.get( Calendar.SECOND );
        
        // Size, dimensions, flags and title are constants here; none of them are read from the
        // file.
        _size = 142;
        _width = 340;
        _height = 320;
        _isLocked = 0;
        _isProtected = 0;
        _title = "title";
        _slide = 0;

    }

    /**
     * FileSize 패킷 생성
     * @param path 이미지 파일의 절대 경로
     * @return 이미지 파일의 FileSize 패킷
     */
    public byte[] getFileSize( String path )
    {
        final short FILE_EA = 1; 
        // The packet starts with a short count of 1, then the superclass file-size part, then the
        // file length as an int; File.length gives 0 for a missing path.
        _byteArray.add( FILE_EA );
        super.makeFileSizePacket();
        DataManagerUtil.writeLog( "PhotoFileInfo getFileSize path=" + path );
        File file = new File( path );
        int fileSize = (int)file.length();
        DataManagerUtil.writeLog( "fileSize=" + fileSize );
        _byteArray.add( fileSize );
        
        return _byteArray.get();
    }
}
