package com.almero.app.datamanager.items.media.Movie;

import android.database.Cursor;

import com.almero.app.datamanager.items.media.MediaDbInfo;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.FileDate;

/**
 * 동영상 정보를 처리하기 위한 클래스
 *
 */
public class MovieDbInfo extends MediaDbInfo
{
    private String _albumName;
    private int _albumNameLength;
    private byte _lock;
    private byte _protect;
    /**
     * 소멸자
     */ 
    @Override
    @SuppressWarnings("static-access")
    protected void finalize()  throws Throwable
    {
    	super.finalize();
    	
    	// Only drops the reference; the cursor is not closed here.
    	_cursor = null;
    }
    
    /**
     * 생성자
     * @param cursor
     */
    public MovieDbInfo(Cursor cursor) 
    {
        super(cursor);
    }

    /*
     *  (non-Javadoc)
     * @see com.almero.app.datamanager.items.media.MediaDbInfo#getData()
     */
    @Override
    public byte[] getData()
    {
        loadData();
        loadExData();
        addBasicData();
        addExData();
        
        // _nDbLength is the byte count of the fields written above, and it is computed after they
        // are added. For example, a 9-byte mime type, a 20-byte path and a 6-byte album name give
        // 9+12+2+20+8+7+1+1+4+6 = 70.
        _nDbLength =
            _fileTypeLength +       // _fileType
            12 +                    // _fileSize
            2 +                     // _filePathLength
            _filePathLength +       // _filePath
            8 +                     // _fileId
            7 +                     // date
            1 +                     // lock
            1 +                     // protect   
            4 +                     // _albumNameLength
            _albumNameLength;       // _albumName 
        
        return _byteArray.get();    
    }
    
    /**
     * 추가 데이터를 패킷에 저장한다.
     */
    private void addExData()
    {
        // The order lock, protect, length, name must match the 1+1+4+length terms summed in
        // getData.
        _byteArray.add(_lock);
        _byteArray.add(_protect);
        _byteArray.add(_albumNameLength);
        _byteArray.add(_albumName, _albumNameLength);
		DataManagerUtil.writeLog("_lock="+_lock);
		DataManagerUtil.writeLog("_protect="+_protect);
		DataManagerUtil.writeLog("_albumNameLength="+_albumNameLength);
		DataManagerUtil.writeLog("_albumName="+_albumName);
    }
    
	/**
	 * 커서에서 기본 데이터를 구한다.
	 */
	protected void loadData()
	{
		// id
		int idIndex = _cursor.getColumnIndex("_id");
		_fileId = _cursor.getLong(idIndex);
		// type
		int typeIndex = _cursor.getColumnIndex("mime_type");
		_fileType = _cursor.getString(typeIndex);
		// Lengths count bytes in the platform default charset, not characters. The short cast
		// wraps paths over 32767 bytes to negative values, and the same applies to the path length
		// below.
		_fileTypeLength = (short) (_fileType.getBytes().length);
		// path
		int pathIndex = _cursor.getColumnIndex("_data");
		_filePath = _cursor.getString(pathIndex);
		_filePathLength = (short) (_filePath.getBytes().length);
		// size
		int sizeIndex = _cursor.getColumnIndex("_size");
		_fileSize = _cursor.getLong(sizeIndex);
		// date
		int dateIndex = _cursor.getColumnIndex("date_modified");
		// DateModified 가 유효하지 않으면 DateAdded 로 바꾼다.
		long dateSeconds = _cursor.getLong(dateIndex);
		// Falls back to date_added whenever isDateModifiedValid rejects the modified time.
		if ( !isDateModifiedValid(dateSeconds) ) {
			dateIndex = _cursor.getColumnIndex("date_added");
			dateSeconds = _cursor.getLong(dateIndex);
		}
		loadDate(dateSeconds);
	}
	/**
	 * 파일 날짜를 구한다.
	 * @param dateSeconds
	 */
	private void loadDate(long dateSeconds)
	{
		FileDate filedate = new FileDate(dateSeconds);
		_year = filedate.getYear();
		_month = filedate.getMonth();
		_day = filedate.getDay();
		_hour = filedate.getHour();
		_minute = filedate.getMinute();
		_second = filedate.getSecond();
	}
    /**
     * 추가 데이터를 구한다.
     */
    private void loadExData()
    {
        _lock = 0;
        _protect = 0;

        int albumNameIndex = _cursor.getColumnIndex("bucket_display_name");
        _albumName = _cursor.getString(albumNameIndex);
        // A file at the storage root has no bucket_display_name; it goes out as an empty name.
        if (_albumName == null) _albumName = "";
        // Names over 32767 bytes wrap to negative values through the short cast.
        _albumNameLength = (short) _albumName.getBytes().length;
    }
}
