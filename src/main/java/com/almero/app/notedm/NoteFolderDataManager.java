/*
 * Reads and edits note folders through the app's folder content provider, keeping one shared
 * cursor over the rows not marked deleted, ordered by the arrenge column. The constructor first
 * makes sure a folder exists, then opens that cursor; the list and lookup reads reopen it, and
 * insert, update and delete reopen it after writing. Update and delete find a row's cursor
 * position by id and then act on the row at that position. Folder id 1 is handled as the default
 * folder: its name becomes a fixed, locale-dependent label, it can't be deleted, and reads flag it
 * in bit 0 of mProperty.
 */
package com.almero.app.notedm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class NoteFolderDataManager 
{
    private static final String CLASS_NAME = "NoteFolderDataManager";
    
    /**
     * Free-space threshold in bytes, 45 * 1024 * 1024 = 47,185,920; Insert refuses new folders
     * unless the data partition has more than this available.
     */
    private static final long   DATA_CAPACITY_LIMIT = 45 * 1024 * 1024;
    
    /**
     * BaseColumns supplies the _ID column name used in every projection and id selection here.
     */
    public static final class Folder implements BaseColumns 
    {
        private Folder() {}
        // content:// style URL for this table
        public static final Uri CONTENT_URI = Uri.parse("content://com.almero.app.NotePad/folders");
    }    
    
    /**
     * Value holder for one folder row: mDBID is the provider _ID, mName the name, and mProperty a
     * bit set where _GetData sets bit 0 for folder 1.
     */
    public static class NoteFolderData 
    {
    	public NoteFolderData()
    	{
    		mDBID = 0;
    		mName = "";
    		mProperty = 0x00000000;
    	}
    	
    	public NoteFolderData(int ID, String name, int property)
    	{
    		mDBID = ID;
    		mName = name;
    		mProperty = property;
    	}
    	
        public int    	   mDBID;    
        public String      mName;    
        public int         mProperty;
    }
    
    private Context    mContext;
    /**
     * Shared cursor over non-deleted folders in arrenge order; helpers move it freely, so each
     * reader positions it before reading.
     */
    private Cursor     mCursor;
   
    
    /**
     * defaultFolderCreate runs before dbCursor so that, on an empty table, the first cursor
     * already includes the new folder.
     */
    public NoteFolderDataManager(Context context)
    {
    	mContext = context;

    	defaultFolderCreate();
    	mCursor = dbCursor();
    }
    
    /**
     * The shared cursor is closed here, so it stays open until the manager is collected.
     */
    @Override
	protected void finalize() 
	{
		if(mContext != null)
			mContext = null;
		
		if(mCursor != null)
		{
			mCursor.close();
			mCursor = null; 
	    }
		
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Refreshes, then walks the cursor from the first row comparing _ID with id. Example: rows
     * with ids 1, 4, 7 and id 4 stops at the second row; id 9, or an empty cursor, returns null.
     */
    public NoteFolderData GetDatabyID(int id)    
    {
    	refreshDBCursor();

    	NoteFolderData data = null;
    	
    	if(mCursor != null && mCursor.getCount() > 0)
    	{
    		mCursor.moveToFirst();
     		
    		do 
    		{
    			int _id = mCursor.getInt(mCursor.getColumnIndex(Folder._ID));
    			if(_id == id)
    			{
    				data = _GetData();
    				break; 
    			}
    		} while(mCursor.moveToNext());
    	}
    	
    	return data;
    }
    
    /**
     * Returns the _ID of each non-deleted folder in arrenge order, the same order GetAllDataList
     * uses.
     */
    public ArrayList<Integer> GetIDList()
	{
    	refreshDBCursor();

    	ArrayList<Integer> dataIDList = new ArrayList<Integer>();
		
    	mCursor.moveToFirst();
		
		do
		{
			int id = mCursor.getInt(mCursor.getColumnIndex(Folder._ID));
			dataIDList.add(id);
		} while(mCursor.moveToNext());
		
		return dataIDList; 
	}
    
    /**
     * Each element comes from _GetData, so folder 1 is returned with its label and bit 0 set
     * rather than its stored name.
     */
    public ArrayList<NoteFolderData> GetAllDataList()
    {
    	refreshDBCursor();

    	ArrayList<NoteFolderData> dataList = new ArrayList<NoteFolderData>();
		
    	mCursor.moveToFirst();
		
		do
		{
			NoteFolderData data = _GetData();
			dataList.add(data);
		} while(mCursor.moveToNext());
		
		return dataList; 
	}
    
    // Returns the new folder id, -1 for invalid data, -2 when storage is low or the
    // folder limit is reached, -3 when a folder with the same name exists.
    public int Insert(NoteFolderData data) 
    {
    	// Checks run in this order and the first failure decides the code: free space, null data,
    	// name length 1 to 40, folder count, duplicate name. Example: with 30 MiB free the call
    	// returns -2 even for null data.
    	if(getDataStorageFileSize() <= DATA_CAPACITY_LIMIT)
    	{
    		Log.e(CLASS_NAME, "DB_R_INSUFFICIENT_MEMORY");
    		return -2;
    	}

		if(data == null)
		{
			Log.e(CLASS_NAME, "DB_R_INVALID_PARAM: inserted NoteFolderData is null");
			return -1;
		}

		if(data.mName == null || data.mName.length() <= 0 || data.mName.length() > 40)
		{
			Log.e(CLASS_NAME, "DB_R_INVALID_PARAM: something is wrong with mName");
			return -1;
		}
		
		// Counts rows of the shared cursor as last refreshed, folder 1 included, so 100
		// non-deleted folders stop further inserts.
		int folderCount = _GetDataCount();
		// Option Setting
		//      - Folder  :  max 100
		if (100 <= folderCount)
		{
			Log.e(CLASS_NAME, "DB_R_INSUFFICIENT_MEMORY: current folder db count: " + folderCount);
			return -2;
		}
		
		if (true == isExistFolderName(data.mName))
		{
			Log.e(CLASS_NAME, "DB_R_INVALID_PARAM: there is same name folder in folder db");
			return -3;
		}
		
		// A -1 from dbInsert, when the provider returns no URI, is passed through unchanged; the
		// refresh makes a new row visible to later position lookups.
		int newID = dbInsert(data.mName);
		
		refreshDBCursor();
		
		return newID;
    }
    
    public int Update(NoteFolderData data)
    {
    	if(data == null)
    	{
    		Log.e(CLASS_NAME, "DB_R_INVALID_PARAM: inserted NoteFolderData is null");
    		return -1;
		}
		if(data.mDBID <= 0)
		{
			Log.e(CLASS_NAME, "DB_R_INVALID_PARAM: something is wrong with mID");
			return -1;
		}
		if(data.mName == null || data.mName.length() <= 0 || data.mName.length() > 40)
		{
			Log.e(CLASS_NAME, "DB_R_INVALID_PARAM: something is wrong with mName");
			return -1;
		}
		
		// For folder 1 the caller's name is discarded and the caller's object is overwritten with
		// the fixed label, so that row's stored name can only become one of the two labels.
		if(data.mDBID == 1) // Default folder
		{
			boolean isKorean = false;
			
			Configuration cfg = mContext.getResources().getConfiguration();
			String language = cfg.locale.getDisplayLanguage();
			// getDisplayLanguage names the language in the device's default locale, hence three
			// accepted spellings; any other result gets the English label.
			if(language.equals("KOREAN") || language.equals("한국어") || language.equals("Korean"))
			{
				isKorean = true;
			}
			
			if(isKorean)
				data.mName = "기본 폴더";
			else
				data.mName = "Default folder";
		}
		
		
		// Existence comes from a fresh provider query, the position from the shared cursor; if the
		// cursor lacks the id, position is -1 and nothing is written, and the return is 0 either
		// way.
		if (!isExistFolder(data.mDBID))
		{
			Log.e(CLASS_NAME, "DB_R_INVALID_PARAM: there is no " + data.mDBID + "folder in folder db");
			return -1;
		}
		
		int position = _GetCursorPosition(data.mDBID);
		
		if(position >= 0)
			dbUpdate(position, data.mName);
		
		refreshDBCursor();
		
		return 0;
    }
    
    /**
     * Returns 0 after asking the provider to delete the row, or -1 for id 1, an id with no
     * non-deleted row, or an id absent from the shared cursor.
     */
    public int Delete(int id)
    {
    	if(id == 1) // Default folder
    	{
    		Log.e(CLASS_NAME, "DB_R_INVALID_PARAM: You can't delete Default folder");
    		return -1;
    	}
    	
    	if (!isExistFolder(id))
		{
			Log.e(CLASS_NAME, "DB_R_INVALID_PARAM: there is no " + id + "folder in folder db");
			return -1;
		}
    	
    	int position = _GetCursorPosition(id);

		if(position >= 0)
		{
			// dbDelete moves back to this same position and reads its _ID for the delete
			// selection.
			mCursor.moveToPosition(position);
			NoteFolderData deletedData = _GetData();
			if(deletedData == null)
				return -1;

			dbDelete(mCursor, position);
			
			refreshDBCursor();
		}
		else
		{
			return -1;
		}

    	return 0;
    }
    
    //-----------------------------//
    public boolean isExistFolder(int folderID)
	{
		// Only the row count matters here; folderID is an int, so concatenation gives e.g.
		// "deleted = 0 AND _id=5".
		String[] PROJECTION_DETAIL = new String[] {
				Folder._ID,
				"arrenge"
		};
		
		String selection = null;  
		selection = "deleted = 0 AND "+Folder._ID+"="+folderID;
		
		Cursor cur =  mContext.getContentResolver()
				.query(Folder.CONTENT_URI, PROJECTION_DETAIL, selection, null, "arrenge ASC");
		
		boolean exists = cur.getCount() > 0;
		cur.close();
		return exists;
	}
    
    //-----------------------------//
    public boolean isExistFolderName(String folerName)
	{
		String[] PROJECTION_DETAIL = new String[] {
				Folder._ID,
				"arrenge"
		};
		
		String selection = null;  
		// NOCASE ignores ASCII case, so "Work" and "work" count as the same name; _ and % are
		// plain characters. Soft-deleted folders are excluded and never block reuse of a name.
		selection = "deleted = 0 AND name = ? COLLATE NOCASE";
		
		// The name goes in as a selection argument, so quotes in it need no escaping.
		Cursor cur =  mContext.getContentResolver()
				.query(Folder.CONTENT_URI, PROJECTION_DETAIL, selection, new String[] { folerName }, "arrenge ASC");
		
		boolean exists = cur.getCount() > 0;
		cur.close();
		return exists;
	}
    
    private int _GetDataCount()
    {
    	// Zero when no cursor is open, for example when the provider query returned null.
    	return (mCursor == null) ? 0 : mCursor.getCount();
    }
    
    /**
     * Reads the row at the cursor's current position, so callers position it first; mProperty
     * starts at 0, so only folder 1 gets bit 0.
     */
    private NoteFolderData _GetData()
    {
    	NoteFolderData data = new NoteFolderData();
     
    	data.mDBID = mCursor.getInt(mCursor.getColumnIndex(Folder._ID));
    	data.mName = mCursor.getString(mCursor.getColumnIndex("name"));
		
    	if(data.mDBID == 1) // Default folder
		{
			boolean isKorean = false;
			
			Configuration cfg = mContext.getResources().getConfiguration();
			String language = cfg.locale.getDisplayLanguage();
			if(language.equals("KOREAN") || language.equals("한국어") || language.equals("Korean"))
			{
				isKorean = true;
			}
			
			if(isKorean)
				data.mName = "기본 폴더";
			else
				data.mName = "Default folder";
			
			data.mProperty |= 1;
		}
    	
    	return data;
    }
    
    /**
     * Linear scan returning the 0-based row index of id, or -1. Example: ids 1, 4, 7 and id 7
     * gives 2; id 9 runs position to 3, equal to count, giving -1.
     */
    private int _GetCursorPosition(int id)
    {
    	int position = 0;
    	
    	mCursor.moveToFirst();
		int count = mCursor.getCount();
		
		while(position < count)
		{
			int dbId = mCursor.getInt(mCursor.getColumnIndex(Folder._ID));
			if (dbId == id)
			{
				break;
			}

			mCursor.moveToNext();
			position++;
		}
		if (position >= count) {
			Log.e(CLASS_NAME, "DB_R_INVALID_PARAM: something is wrong with mID");
			position = -1;			
			return position;
		}
		
		return position;
    }

    private Cursor dbCursor()
    {
    	// Folders tree load
		String[] PROJECTION_DETAIL = new String[] {
				Folder._ID,
				"name",
				"arrenge",
				"color",
				"lock",
				"modified",
				"sort_order",
				"sync_id",
				"deleted"
		};
		String selection = "deleted = 0";	
		
		// Ascending arrenge sort makes cursor positions follow the stored folder order that
		// newFolderIndex extends.
		return mContext.getContentResolver().query(Folder.CONTENT_URI, PROJECTION_DETAIL, selection, null, "arrenge ASC");
    }
    
    private void refreshDBCursor()
    {
    	if(mCursor != null)
    	{
    		mCursor.close();
    		mCursor = null;
    	}
    	mCursor = dbCursor();
    }
    
    /**
     * New folders get the next arrenge value, color 0 and lock false; the id is parsed from the
     * returned row URI and narrowed to int.
     */
    private int dbInsert(String name)
    {
    	ContentValues cv = new ContentValues();
        cv.put("name", name);
        int index = newFolderIndex(mContext);
        cv.put("color", 0);
        cv.put("lock", false);
        cv.put("arrenge", index);
        
    	Uri uri = mContext.getContentResolver().insert(Folder.CONTENT_URI, cv);
    	if(uri == null)
    		return -1;
    	else
    		return (int)ContentUris.parseId(uri);
    }
    
    /**
     * Copies every column but name and modified from the row at position, so only the name and the
     * modified timestamp change.
     */
    private void dbUpdate(int position, String name)
    {
    	mCursor.moveToPosition(position);
		int dbId = mCursor.getInt(mCursor.getColumnIndex(Folder._ID));
		ContentValues cv = new ContentValues();
		cv.put("name",         name);
		cv.put("arrenge",      mCursor.getInt(mCursor.getColumnIndex("arrenge")));
		cv.put("color",        mCursor.getInt(mCursor.getColumnIndex("color")));
		cv.put("lock",         mCursor.getInt(mCursor.getColumnIndex("lock")));
		cv.put("modified",     System.currentTimeMillis());
		cv.put("sort_order",   mCursor.getInt(mCursor.getColumnIndex("sort_order")));
		cv.put("sync_id",      mCursor.getInt(mCursor.getColumnIndex("sync_id")));
		cv.put("deleted",      mCursor.getInt(mCursor.getColumnIndex("deleted")));
		mContext.getContentResolver().update(Folder.CONTENT_URI, cv, Folder._ID + "=" + dbId, null);
    }
    
	/**
	 * Available bytes on the data partition, e.g. 20,000 blocks of 4,096 bytes gives 81,920,000,
	 * above the 47,185,920 limit.
	 */
	private long getDataStorageFileSize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
    
    /**
     * In its caller c and mCursor are the same cursor, so moving c positions the read from
     * mCursor.
     */
    private void dbDelete(Cursor c, int position)
    {
    	c.moveToPosition(position);
		int deletedDbId = mCursor.getInt(mCursor.getColumnIndex(Folder._ID));
		mContext.getContentResolver().delete(Folder.CONTENT_URI, Folder._ID + "=" + deletedDbId, null);
    }
    
    /**
     * One more than the highest arrenge value, taken from the last row of an ascending sort with
     * no deleted filter. Example: highest 5 gives 6; an empty table gives 1.
     */
    private int newFolderIndex(Context context) 
	{
		int index = 0;
		
		String[] PROJECTION_DETAIL = new String[] {
				Folder._ID,
				"arrenge"
		};
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Folder.CONTENT_URI, PROJECTION_DETAIL, null, null,  "arrenge ASC");
		if(cur != null) 
		{
			if (cur.getCount() > 0)
			{
				cur.moveToLast();
				int nColum = cur.getColumnIndex("arrenge");
				index = cur.getInt(nColum);
			}
			cur.close();
		}
		
		return ++index;
	}
    
    /**
     * Inserts a folder only when the provider returns no folder rows at all; this query has no
     * deleted filter, so deleted rows also suppress creation, and only name is set.
     */
    private void defaultFolderCreate()
    {
    	String[] PROJECTION_DETAIL = new String[] {
				Folder._ID,
				"arrenge"
		};
		
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur =  cr.query(Folder.CONTENT_URI, PROJECTION_DETAIL, null, null, null);
		
		if(cur != null && cur.getCount() > 0)
		{
			cur.close();
			return;
		}
		if(cur != null)
			cur.close();
		
		boolean isKorean = false;
		
		Configuration cfg = mContext.getResources().getConfiguration();
		String language = cfg.locale.getDisplayLanguage();
		if(language.equals("KOREAN") || language.equals("한국어") || language.equals("Korean"))
		{
			isKorean = true;
		}
		
		ContentValues cv = new ContentValues();
		// When no folder exists yet, create the default folder.
		
		if(isKorean)
			cv.put("name", "기본 폴더");
		else
			cv.put("name", "Default folder");
		
		cr.insert(Folder.CONTENT_URI, cv);
    }
}
