/*
 * Builds the detail response for one video. getData resolves the MediaStore row id from _filePath,
 * and only when a row is found reads width, height and duration through MediaMetadataRetriever and
 * makes a micro JPEG thumbnail; it then writes the base fields followed by the play time into
 * _byteArray. loadId must run first because both loadMediaData and loadThumbnail key on _fileId,
 * where -1 means no match. Failures in the query, metadata or thumbnail steps are printed and
 * swallowed, so the packet is still built from whatever values were set.
 */
package com.almero.app.datamanager.items.media.Movie;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.almero.app.datamanager.items.media.FileDetailInfo;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.DataManagerUtil;

import java.io.ByteArrayOutputStream;

/**
 * 동영상의 상세 정보를 구하는 클래스
 *
 */
public class MovieDetailInfo extends FileDetailInfo
{
    /**
     * Holder for values parsed from the retriever; its fields start at zero, so a value that fails
     * to parse goes out as 0.
     */
    protected class VideoDetailData
    {
    	short msWidth;
    	short msHeight;
	    long mlPlayTime;
    }
    /**
     * Duration in milliseconds from METADATA_KEY_DURATION, written after the base data by
     * addExtraData.
     */
    protected long _PlayTime;
    
    /**
     * Movie File Detail 정보를 구한다.
     * @param reqPacket
     */
    public MovieDetailInfo(byte[] reqPacket)
    {
        super( reqPacket );
    }
    
	@Override
	/**
	 * 처리될 동영상 상세 정보를 구한다.
	 */
	protected DataProperties getData()
    {
	// loadData must come before addBasicData so the id, size and thumbnail fields are filled
	// before they are serialized.
	loadData();
	addBasicData();
	addExtraData();
	
	DataProperties property = new DataProperties();
	property.setResponsePacket(_byteArray.get());
	return property;
    }

    /**
     * 추가 동영상 정보
     */
    protected void loadData()
    {
	loadId();       
        // file id 정보와 파일 정보를 구한다.
        if( _fileId >= 0 )
        {
        	loadMediaData();
          	loadThumbnail();
        }
    }
   
    /**
     * 추가 동영상 정보를 패킷에 추가한다.
     */
    protected void addExtraData()
    {
        // Written after addBasicData's fields, so the play time sits at the end of the packet.
        _byteArray.add(_PlayTime);
    }
    
    /**
     * 동영상 데이터를 구한다.
     */
    private void loadMediaData()
    {
        VideoDetailData data = new VideoDetailData();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Context context = DataManagerUtil.getContext();
        // Builds a content URI ending in the row id, for example "/42" for id 42, so the retriever
        // opens the row by id rather than by file path.
        String uriStr = MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + _fileId;
        Uri uri = Uri.parse(uriStr);
        try
        {
        	retriever.setDataSource(context, uri);
        	// Masking with 0xFFFF keeps the low 16 bits before the short cast: 1920 stays 1920,
        	// while a value above 32767 comes out negative.
        	data.msWidth = (short)(Integer.parseInt(retriever.extractMetadata(retriever.METADATA_KEY_VIDEO_WIDTH )) & 0xFFFF);
        	data.msHeight = (short)(Integer.parseInt(retriever.extractMetadata(retriever.METADATA_KEY_VIDEO_HEIGHT)) & 0xFFFF);
        	// A missing key gives null, and parseInt or parseLong then throws
        	// NumberFormatException, which the IllegalArgumentException handler catches; fields
        	// not yet set stay zero.
        	data.mlPlayTime = Long.parseLong(retriever.extractMetadata(retriever.METADATA_KEY_DURATION ));
        }
        catch( IllegalArgumentException ex )
        {
        	ex.printStackTrace();
        }
	    catch (RuntimeException ex) 
	    {
	    	ex.printStackTrace();
	    }
        finally
        {
	        try
	        {
	        	// Released in finally so the retriever is freed on both the success and the
	        	// failure paths.
	        	retriever.release();
	        }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
		// Copied after the try block, so these fields are assigned on every path, with zeros for
		// anything that failed.
		_width = data.msWidth;
        _height = data.msHeight;
        _PlayTime = data.mlPlayTime;
    }
    
    /**
     * 썸네일을 생성한다.
     */
    private void loadThumbnail()
    {
    	DataManagerUtil.writeLog("create Thumbnail");
        Context context = DataManagerUtil.getContext();
        ContentResolver crThumb = context.getContentResolver();
        
        Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                crThumb, _fileId,
                MediaStore.Video.Thumbnails.MICRO_KIND,
                null);
        
        ByteArrayOutputStream bos = null;
        try
        {
            bos = new ByteArrayOutputStream();
            // Quality 75 on a 0 to 100 scale; if getThumbnail returned null this call throws and
            // the catch leaves _thumbnail and _thumbnailLength unchanged.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            _thumbnail = bos.toByteArray();
            _thumbnailLength = _thumbnail.length;
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        } 
        finally
        {
        	try 
    		{
    			if(null != bos) bos.close();
    		} 
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}
		}
    }
    
    /**
     * 아이디를 구한다.
     */
    protected void loadId()
    {
	    // -1 marks no match; loadData skips media and thumbnail loading unless a non-negative id
	    // is found.
	    _fileId = -1;           
	    Context context = DataManagerUtil.getContext();
        if( context != null )
        {
        	ContentResolver crThumb = context.getContentResolver();
        	if( context != null )
        	{
            	if( _filePath != null )
            	{
                    // file path 값을 조건식으로 추가한다.
                    String selection = MediaStore.Video.Media.DATA + " = ?";
                    // The path is passed as a bound argument, so it is matched exactly against the
                    // DATA column.
                    String[] selectionArgs = new String[] { _filePath };
                    // path 정보를 통해 디비정보를 구한다.
                    Cursor resultSet = crThumb.query(
                    		MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            null, selection, selectionArgs, null);
                    try {
						// When several rows share the path, only the first one's id is used.
						if(resultSet.getCount() > 0)
			            {
			                resultSet.moveToFirst();
			                int idIndex = resultSet.getColumnIndex(MediaStore.Audio.Media._ID);
			                _fileId = resultSet.getLong(idIndex);
			            }
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
			            // Closed in finally so the cursor is released even when reading the id
			            // throws.
			            if(resultSet != null) resultSet.close();
					}
            	}
        	}
        }
    }

}
