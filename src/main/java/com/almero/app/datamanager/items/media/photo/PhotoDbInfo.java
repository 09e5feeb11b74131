/*
 * Builds one photo's binary metadata record from a MediaStore images cursor row. getData runs
 * loadData to read the id, MIME type, path and size and to pick a timestamp, with a fallback chain
 * from the EXIF DateTime to date_modified to date_added. It then runs loadExData for the album
 * name, and only afterwards appends the basic and extra fields to the shared _byteArray. Last, it
 * records the total record length in _nDbLength.
 */
package com.almero.app.datamanager.items.media.photo;

import android.database.Cursor;
import android.media.ExifInterface;
import android.provider.MediaStore;

import com.almero.app.datamanager.items.media.MediaDbInfo;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.FileDate;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Photo Meta 정보 생성 클래스
 *
 */
public class PhotoDbInfo extends MediaDbInfo 
{
    /**
     * Both flags are reset to 0 by loadExData on every call and are written as single bytes after
     * the basic data.
     */
    private byte        _lock;
    private byte        _protect;
    /**
     * Byte count of _albumName in the platform default charset; loadExData casts it to short
     * first, so a name over 32767 bytes wraps before being widened back to int.
     */
    private int         _albumNameLength;
    private String      _albumName;
    
    public PhotoDbInfo( Cursor cursor ) 
    {
        super( cursor );
    }
    
    @Override
    public byte[] getData()
    { 
        // Both loaders must run before addBasicData and addExData, because those two only copy
        // already loaded fields into _byteArray; the extra fields land after the basic ones.
        loadData();
        loadExData();
        addBasicData();
        addExData();
        // Only the string parts of the length vary; for example, a 10-byte MIME type, a 30-byte
        // path and a 6-byte album name give 10+12+2+30+8+7+1+1+4+6 = 81.
        _nDbLength = 
            _fileTypeLength                         // file type string
            + 12
            + 2
            + _filePathLength                       // file path string
            + 8
            + 7
            + 1                                     // lock
            + 1                                     // protect
            + 4                                     // album name length
            + _albumNameLength;                     // album name string
        return _byteArray.get();
    }
    
    private void addExData()
    {
        _byteArray.add( _lock );
        _byteArray.add( _protect );
        _byteArray.add( _albumNameLength );
        _byteArray.add( _albumName, _albumNameLength );
        
        DataManagerUtil.writeLog( "_lock=" + _lock );
        DataManagerUtil.writeLog( "_protect=" + _protect );
        DataManagerUtil.writeLog( "_albumNameLength=" + _albumNameLength );
        DataManagerUtil.writeLog( "_albumName=" + _albumName );
    }
    
    protected void loadData()
    {
        // Uses the audio _ID constant, which names the same _id column as the image table.
        int idx = _cursor.getColumnIndex( MediaStore.Audio.Media._ID );
        _fileId = _cursor.getLong( idx );
    
        idx = _cursor.getColumnIndex( MediaStore.Images.Media.MIME_TYPE );
        _fileType = _cursor.getString( idx );
        // Length in bytes under the default charset, not in characters, narrowed to short.
        _fileTypeLength = (short) _fileType.getBytes().length;
       
        idx = _cursor.getColumnIndex( MediaStore.Images.Media.DATA );
        _filePath = _cursor.getString( idx );
        _filePathLength = (short) _filePath.getBytes().length;
       
        idx = _cursor.getColumnIndex( MediaStore.Audio.AudioColumns.SIZE );
        _fileSize = _cursor.getLong( idx );
       
        // Exif의 DateTime 값 불러오기
        long dateTime = getDateTime();
        
        // DateTime 값이 유효하지 않으면,
        // Db에서 date_modified 값 불러오기
        if ( !isDateModifiedValid( dateTime ) )
        {
            // Reached when the EXIF time fails isDateModifiedValid; date_modified is tried next,
            // and date_added is used without any further check.
            idx = _cursor.getColumnIndex( MediaStore.MediaColumns.DATE_MODIFIED );
            dateTime = _cursor.getLong( idx );
        // date_modified 값이 유효하지 않으면,
        // Db에서 date_added 값 불러오기
            if ( !isDateModifiedValid( dateTime ) )
            {
                idx = _cursor.getColumnIndex( MediaStore.MediaColumns.DATE_ADDED );
                dateTime = _cursor.getLong( idx );
            }
        }
        // Every source yields seconds: getDateTime divides by 1000, and the MediaStore date
        // columns hold seconds.
        loadDate( dateTime );
    }
    
    /**
     * 사진 파일의 DateTime 값을 불러온다.
     * @return 초 단위의 DateTime, 실패 시 -1
     */
    private long getDateTime()
    {
        // EXIF DateTime separates the date parts with colons, so the pattern does too; parsing
        // uses the device default time zone.
        SimpleDateFormat simpleDateFormat = 
            new SimpleDateFormat( "yyyy:MM:dd HH:mm:ss" );
        try
        {
            ExifInterface ei = new ExifInterface( _filePath );
            String strDateTime = ei.getAttribute( ExifInterface.TAG_DATETIME );
            
            if ( strDateTime != null )
            {
                try
                {
                    // The ParsePosition overload returns null on a failed parse instead of
                    // throwing, so a malformed tag falls through to -1.
                    Date date = simpleDateFormat.parse( 
                            strDateTime, 
                            new ParsePosition( 0 ) );
                    // Converts milliseconds to seconds by truncating, for example 1500 ms becomes
                    // 1.
                    if ( date != null )
                        return date.getTime() / 1000;
                }
                catch( IllegalArgumentException e )
                {
                    e.printStackTrace();
                }
            }
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        // -1 covers a missing tag, an unparseable value and a file ExifInterface could not open.
        return -1L;
    }

    private void loadDate( long dateTime )
    {
        FileDate fileDate = new FileDate( dateTime );
        
        _year = fileDate.getYear();
        _month = fileDate.getMonth();
        _day = fileDate.getDay();
        _hour = fileDate.getHour();
        _minute = fileDate.getMinute();
        _second = fileDate.getSecond();
        
        DataManagerUtil.writeLog( 
                "" + _year 
                + _month 
                + _day 
                + _hour
                + _minute
                + _second );
    }
    
    private void loadExData()
    {
        // Lock and protect are fixed at 0, and a null bucket name becomes an empty string so the
        // length computed below is 0.
        _lock = 0;
        _protect = 0;

        int idx = _cursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME );
        _albumName = _cursor.getString( idx );
        if ( _albumName == null ) _albumName = "";
        _albumNameLength = (short) _albumName.getBytes().length;
    }
}
