/*
 * Streams MediaStore image or video records in size-limited responses. A first request (isAck
 * false) opens a cursor for function 14 (images) or 15 (videos) and moves it to the first row.
 * Each call then packs records from the cursor's current row until the next record would not fit,
 * and sets the more and ack flags so the follow-up call (isAck true) resumes on the same shared
 * static cursor. The cursor is closed once its last row is sent or when an error occurs.
 */
package com.almero.app.datamanager.items.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.items.media.Movie.MovieDbInfo;
import com.almero.app.datamanager.items.media.photo.PhotoDbInfo;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

public class DbInfoShelf{
	private static DbInfoShelf _dbInfoShelf = new DbInfoShelf();
	private static Cursor _cursorMedia;
	private static boolean _isCursorEmpty;
	private int _nRemainResSize; 
	private int _nItemCnt ;
	
	protected DbInfoShelf(){}
	
	protected void finalize() throws Throwable {
		try {
			closeCursor();
		} finally {
			super.finalize();
		}
	}
	
	/**
	 * Only GALLERY_STYLE_VER yields the shared instance; any other version is logged and returns
	 * null, so callers must check the result.
	 */
	public static DbInfoShelf getDbInfoShelf(MediaVer mediaVer){
		DbInfoShelf dbInfoShelf = null;

		if (mediaVer == MediaVer.GALLERY_STYLE_VER) {
			dbInfoShelf = _dbInfoShelf;
		} else {
			DataManagerUtil.writeLog("DbInfoShelf.getDbInfoShelf - MediaVer is Error");
		}

		return dbInfoShelf;
	}
	
	public DataProperties getData(byte funcId,boolean isAck){
		// begin : processing like new command
		if(!isAck) {
			DataManagerUtil.writeLog("DbInfoShelf.getData - First Packet(isAck - false)");
			if( !setMediaCursor(funcId) ){ // setCursor error
				return makeNullPacket();
			}
			
			try {
				if(_cursorMedia == null) {
					return makeNullPacket();
				}
				
				// A query with no rows sets _isCursorEmpty, so the packing loop sends a response
				// with a count of 0.
				_isCursorEmpty = !_cursorMedia.moveToFirst();
			} catch(Exception e) {
				e.printStackTrace();
				DataManagerUtil.writeLog("DbInfoShelf.getData - Cursor Error(in moveToFirst)");
				closeCursor();
				return makeNullPacket();
			}
			
		} else {
			DataManagerUtil.writeLog("DbInfoShelf.getData - Ack Packet(isAck - true)");
		}
		// ended : processing like new command
		
		_nRemainResSize = PlainItemConstant.getResponseSize() - 14;
		// The byte budget set just above is the response size less 14. It and the count reset on
		// every call, first or ack, and the count is first written at position 0 as a placeholder
		// that addToPos overwrites once the records are counted.
		_nItemCnt = 0;
		ByteArray byteArrayData = new ByteArray();
		byteArrayData.add((short)_nItemCnt);
		DataProperties properties = new DataProperties();

		createMediaDbInfoData(funcId,byteArrayData,properties);
		DataManagerUtil.writeLog("DbInfoShelf.getData - # of Item is sent - "+_nItemCnt);
		
		byteArrayData.addToPos((short)_nItemCnt, 0);
		properties.setResponsePacket(byteArrayData.get());
		return properties;
	}
	
	private boolean setMediaCursor(byte mediaType){
		Context context = DataManagerUtil.getContext();
		if(context == null)
			return false;			
		
		ContentResolver cr = context.getContentResolver();
		// Closing the previous cursor first makes each new command restart from the first row
		// instead of resuming an earlier listing.
		closeCursor();
		Uri uri = getMediaUri(mediaType);
		if(uri == null){
			return false;
		}
		
		try{
			_cursorMedia = cr.query(uri, null, null, null, null );
			if(_cursorMedia == null) {
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			DataManagerUtil.writeLog("DbInfoShelf.setMediaCursor - Error");
			closeCursor();
			return false;
		}
		
		return true;
	}
	
	private void closeCursor() {
		DataManagerUtil.writeLog("DbInfoShelf.closeCursor");
		if(_cursorMedia != null && !_cursorMedia.isClosed()) {
			_cursorMedia.close();
			_cursorMedia = null;
		}
	}
	
	/**
	 * Maps the function id to the external-storage MediaStore table; any id other than 14 or 15
	 * gives null, and getData then answers with makeNullPacket.
	 */
	private Uri getMediaUri(byte mediaType){
		Uri uri;
		
		switch(mediaType){
			case 14:
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				break;
			case 15:
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				break;				
			default:
				uri = null;
				break;
		}
		return uri;
	}
	
	private void createMediaDbInfoData(byte mediaType,ByteArray byteArrayData,DataProperties properties){
		DataManagerUtil.writeLog("DbInfoShelf.createMediaDb - createMediaDb:Start");
		// The empty check runs before each record, so after the last row is sent the next pass
		// closes the cursor and stops without setting the more flag, which marks the final
		// response.
		do
		{
			if(_isCursorEmpty){
				DataManagerUtil.writeLog("DbInfoShelf.createMediaDb - All Media Db is loaded");
				closeCursor();
				break;
			}

		} while( addMediaDb(mediaType,byteArrayData,properties) );

		DataManagerUtil.writeLog("DbInfoShelf.createMediaDb - createMediaDb:End");
	}	
	
	private boolean addMediaDb(byte mediaType,ByteArray byteArrayData,DataProperties properties) {
		MediaDbInfo mediaDbInfo = getMediaDbInfo(mediaType);
		if(mediaDbInfo == null) {
			closeCursor();
			return false;
		}
		
		ByteArray byteArrayDb = new ByteArray();
		byteArrayDb.add(mediaDbInfo.getData());
		
		// The record is built before the size check. When it does not fit, the cursor is not
		// advanced, so the next ack call rebuilds that same row first. Example: with a 1000-byte
		// budget and 300-byte records, three are packed and the fourth sets more and ack.
		int nSizeofData = mediaDbInfo.getDbLength();
		if(_nRemainResSize < nSizeofData ){ // no room left in this response
			properties.setMoreFlag(true);
			properties.setAck(true);
			return false;
		}
		
		byteArrayData.add(byteArrayDb);
		_nRemainResSize -= nSizeofData;
		_nItemCnt++;
		// isLast detects the end, so _isCursorEmpty turns true right after the final row is
		// packed.
		if(!_cursorMedia.isLast()){
			_cursorMedia.moveToNext();
		}
		else{
			_isCursorEmpty = true;
		}

		return true;
	}
	
	/**
	 * Response that carries only a zero item count and no more flag.
	 */
	protected DataProperties makeNullPacket(){
		ByteArray byteArray = new ByteArray();
		byteArray.add((short) 0);

		DataProperties properties =new DataProperties();
		properties.setResponsePacket(byteArray.get());
		return properties;
	}
		
	// Creates the media info object for the current cursor row according to the function id
	private MediaDbInfo getMediaDbInfo(byte mediaType){
		MediaDbInfo mediaDbInfo = null;

		switch (mediaType) {
			case 14:
				mediaDbInfo = new PhotoDbInfo(_cursorMedia);
				break;
			case 15:
				mediaDbInfo = new MovieDbInfo(_cursorMedia);
				break;
			default:
				break;
		}
		return mediaDbInfo;
	}

}
