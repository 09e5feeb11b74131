/*
 * Answers a detail request for one photo whose path the superclass extracts from the request
 * packet. getData first finds the image's MediaStore row id by an exact path match. When a row
 * exists, it reads the pixel dimensions from the file's bounds and a JPEG-compressed micro
 * thumbnail. It then builds the response through addBasicData and wraps the bytes in
 * DataProperties.
 */
package com.almero.app.datamanager.items.media.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import com.almero.app.datamanager.items.media.FileDetailInfo;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.DataManagerUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Photo Detail 정보 생성 클래스
 *
 */

public class PhotoDetailInfo extends FileDetailInfo 
{
    /**
     * MediaStore row id of the photo at _filePath, or -1 when no row matches; loadResolution and
     * loadThumbnail both key on it.
     */
    private long _fildId;
    
    public PhotoDetailInfo( byte[] reqPacket )
    {
        super( reqPacket );
    }

    @Override
    protected DataProperties getData()
    {
        // When the lookup fails, both loaders are skipped, and addBasicData still builds a
        // response from whatever the width, height and thumbnail fields already hold.
        _fildId = getId( _filePath );
        if ( _fildId > -1 )
        {
            loadData();
        }
        
        addBasicData();
        DataProperties properies = new DataProperties();
        properies.setResponsePacket( _byteArray.get() );
       
        return properies;
    }
  
    private void loadResolution()
    {
        Context context = DataManagerUtil.getContext();
        if ( context == null )
        {
            DataManagerUtil.writeLog("context is null");
            return;
        }
        
        ContentResolver cres = context.getContentResolver();
        
        ParcelFileDescriptor pfd = null;
        try  
        {
            // Appends the row id to the external images content URI to address this single image.
            String imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + _fildId;         
            Uri uri = Uri.parse( imageUri );
            pfd = cres.openFileDescriptor( uri, "r" );
            BitmapFactory.Options option = new BitmapFactory.Options();
            // inJustDecodeBounds makes the decoder read only the header and fill outWidth and
            // outHeight without allocating pixel memory.
            option.inJustDecodeBounds = true;            
            BitmapFactory.decodeFileDescriptor( 
                    pfd.getFileDescriptor(), null, option );
            // The short cast keeps the low 16 bits, so only dimensions up to 32767 come through
            // unchanged.
            _width = (short) option.outWidth;
            _height = (short)option.outHeight;
        }
        catch ( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        } 
        finally
        {
            // pfd is still null if openFileDescriptor threw, so close it only when it was actually
            // opened.
            if ( pfd != null )
            {
                try
                {
                    pfd.close();
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                }
            }                
        }
    }
    
    private void loadThumbnail()
    {
        Bitmap thumbnailBitmap;
        // MICRO_KIND requests MediaStore's smallest thumbnail for this id; a null result leaves
        // _thumbnail and _thumbnailLength untouched.
        thumbnailBitmap = MediaStore.Images.Thumbnails.getThumbnail(
                DataManagerUtil.getContext().getContentResolver(),
                _fildId,
                MediaStore.Images.Thumbnails.MICRO_KIND,
                null );
        if ( thumbnailBitmap == null )
        {
            Log.e( "DM-DEBUG", "thumbnailBitmap is null" );
        } 
        else
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try 
            {
                // Compresses as JPEG at quality 75; _thumbnailLength is the compressed byte count,
                // not the pixel count.
                thumbnailBitmap.compress( Bitmap.CompressFormat.JPEG, 75, baos );
                _thumbnail = baos.toByteArray();            
                _thumbnailLength = _thumbnail.length;
                                            
                DataManagerUtil.writeLog( "TEST LOG", "_thumbnailLength=" + _thumbnailLength );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        } 
    }
    
    private long getId( String file )
    {
        DataManagerUtil.writeLog( "getId() filePath=" + file );
        long id = -1;
       
        // Exact equality on the DATA column, so the requested path must match the stored absolute
        // path character for character.
        Cursor cursor = DataManagerUtil.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                 MediaStore.MediaColumns.DATA + " = ?",
                 new String[] { String.valueOf( file ) },
                 null );
        if ( cursor != null ) 
        {
            // An empty result closes the cursor and returns -1; otherwise the first row's _id
            // column is located by name and parsed, stopping at the first match.
            cursor.moveToFirst();
            int cursorCount = cursor.getCount();
            if ( cursorCount < 1)
            {
                cursor.close();
                return id;
            }
            DataManagerUtil.writeLog( "cursorCount=" + cursorCount );
            for ( int i = 0; i < cursor.getColumnCount(); i++ ) 
            {
                if ( cursor.getColumnName( i ).equals( BaseColumns._ID ) ) 
                {
                    String val = cursor.getString( i );  
                   
                    id = Long.parseLong( val );
                    break;
                }
            }
            cursor.close();
            DataManagerUtil.writeLog( "getId id=" + id );
        }
        return id;
    }
    
    protected void loadData()
    {
        // Resolution comes first, then the thumbnail; both require _fildId to be set by getData
        // beforehand.
        loadResolution();
        loadThumbnail();
    }
}
