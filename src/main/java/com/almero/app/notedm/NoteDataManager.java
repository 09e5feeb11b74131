package com.almero.app.notedm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.BaseColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class displays Note Information with DB Raw level.
 * These are the interface which can manipulate note information with DB Raw level
 * 
 * @brief  NoteDataManager class
 * @remark
 */
public class NoteDataManager{    
	/**
	 * <b>All application package interface variable declaration</b>
	 */
	private Context mContext;
    /**
     * Holds undeleted notes in "modified DESC" order; it is requeried before public reads and
     * after every write, so positions refer to that order.
     */
    private Cursor mCursor = null;

	/**
	 * <b>application package interface constructor</b>
	 * @param c: application context
	 * @remark
	 */
    public NoteDataManager(Context c) {
    	mContext = c;
    	
    	// The default folder is made before the first query so Insert has a folder to point at.
    	defaultFolderCreate();
    	mCursor = dbCursor();
    }
    
    /**
	 * <b>destructor</b>
	 * @remark
	 */
    protected void finalize() {
        if(mContext != null)
        	mContext = null;
        if(mCursor != null) {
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
	 * <b>This interface will return the number of note data in in the DB </b>
	 * @return count: the number of note data in in the DB
	 * @remark
	 */
	public int GetDataCount() {
		refreshDBCursor();

		return mCursor.getCount();
	}
	
    /**
	 * <b>This interface will return the note data of the interested DB ID in the DB</b>
	 * @param dbID: the interested DB ID
	 * @return noteData: the interested note data
	 * @remark If note data is not found, this interface will return null
	 */
	public NoteData GetDataByID(int dbID) {
		// _GetDataByID works on the current mCursor and does not requery by itself.
		refreshDBCursor();
		return _GetDataByID(dbID);
	}

    /**
	 * <b>This interface will return the note data of correct position in the DB</b>
	 * @param position: position in DB, ordered by modified time descending
	 * @return noteData: the interested note data
	 * @remark If the position is wrong, this interface will return null
	 */
	public NoteData GetData(int position) {
		refreshDBCursor();
		return _GetData(position);
	}

	/**
	 * <b>This interface will return all note data ID list in the DB.</b>
	 * @return IDs: note data DB ID list in all the items of the DB
	 * @remark 
	 */
	public int[] GetIDList() {
		refreshDBCursor();

		int maxCount = mCursor.getCount();

		int[] IDs = new int[maxCount];

		for (int i = 0; i < maxCount; i++) {
			// IDs[i] matches cursor position i, so the array follows the modified-descending
			// order.
			mCursor.moveToPosition(i);

			IDs[i] = mCursor.getInt(mCursor
					.getColumnIndex(NoteDataManager.Notes._ID));
		}

		return IDs;
	}

	/**
	 *  <b>This interface will return all note data list in the DB.</b>
	 * @return List : note data list
	 * @remark 
	 */
	public ArrayList<NoteData> GetAllDataList() {
		refreshDBCursor();
		ArrayList<NoteData> List = new ArrayList<NoteData>() ;

		int maxCount = mCursor.getCount();

		for (int i = 0; i < maxCount; i++) {

			NoteData data = new NoteData();
			
			mCursor.moveToPosition(i);
			data.mDBID       = mCursor.getInt(mCursor.getColumnIndex(NoteDataManager.Notes._ID));
			data.mFolderDBID = mCursor.getInt(mCursor.getColumnIndex(NoteDataManager.Notes.FOLDER_INDEX));
			data.mText       = mCursor.getString(mCursor.getColumnIndex(NoteDataManager.Notes.NOTE));
			data.mTime       = mCursor.getLong(mCursor.getColumnIndex(NoteDataManager.Notes.MODIFIED));
	          
			List.add(data);	
		}
		return List;
	}

	/**
	 * <b>This interface will insert a note data to the DB</b>
	 * @param nd: note data to be inserted
	 * @return DB ID of the inserted note, -1: invalid parameter, -2: insufficient memory
	 * @remark 
	 */
	public int Insert(final NoteData nd) {
		// Needs more than 0x02D00000 = 47,185,920 free bytes. Because this runs before the null
		// check, a null nd returns -2 when space is low.
		if(getDataStorageFileSize() <= 0x02D00000) { // 45MB
			Log.e("NoteDataManager","DB_R_INSUFFICIENT_MEMORY");
			return -2;
		}
		
		// entry error handling
		if( nd == null) {
			Log.e("NoteDataManager","DB_R_INVALID_PARAM: inserted NoteData is null");
			return -1;
		}

		if(nd.mFolderDBID <= 0) {
			Log.e("NoteDataManager","DB_R_INVALID_PARAM: something is wrong with mFolderDBID");
			return -1;
		}

		// Text must be 1 to 10000 chars; Update checks only that it is non-empty.
		if( nd.mText == null || nd.mText.length() <= 0 || nd.mText.length() > 10000) {
			Log.e("NoteDataManager","DB_R_INVALID_PARAM: something is wrong with mText");
			return -1;
		}

		if(!isExistFolder(nd.mFolderDBID)) {
			Log.e("NoteDataManager","DB_R_INVALID_PARAM: there is no "+nd.mFolderDBID+"folder in folder db");
			return -1;
		}
		
		// get the operation
		ContentValues values = new ContentValues();
		values.put(NoteDataManager.Notes.FOLDER_INDEX, Integer.valueOf(nd.mFolderDBID));
		values.put(NoteDataManager.Notes.NOTE, nd.mText);
		
		// A non-positive time is replaced with now in ms and written back into the caller's nd.
		if (nd.mTime <= 0) {
			nd.mTime = Long.valueOf(System.currentTimeMillis());
		}
		values.put(NoteDataManager.Notes.MODIFIED, Long.valueOf(nd.mTime));

		// font size convert from 18 dp to pixels (intial font size)
		int dp = 18;
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int px = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		values.put(NoteDataManager.Notes.FONT_SIZE, Integer.valueOf(px));

		// do the operation
		int dbIndex = dbInsert(values);

		refreshDBCursor();

		return dbIndex;
	}

	/**
	 * <b>This interface will update a note data in the DB</b>
	 * @param nd: note data to be updated
	 * @return Error reason code: 0: success, other: failure
	 * @remark 
	 */
	public int Update(final NoteData nd) {
		// entry error handling
        if( nd == null) {
            Log.e("NoteDataManager","DB_R_INVALID_PARAM: inserted NoteData is null");
            return -1;
        }

        if(nd.mFolderDBID <= 0) {
            Log.e("NoteDataManager","DB_R_INVALID_PARAM: something is wrong with mFolderDBID");
            return -1;
        }

        if( nd.mText == null || nd.mText.length() <= 0) {
            Log.e("NoteDataManager","DB_R_INVALID_PARAM: something is wrong with mText");
            return -1;
        }
        
        if(!isExistNote(nd.mDBID)) {
            Log.e("NoteDataManager","DB_R_INVALID_PARAM: there is no same db ID in note db");
            return -1;
        }

		if(!isExistFolder(nd.mFolderDBID)) {
			Log.e("NoteDataManager","DB_R_INVALID_PARAM: there is no "+nd.mFolderDBID+"folder in folder db");
			return -1;
        }

        // get the operation
		ContentValues values = new ContentValues();
		values.put(NoteDataManager.Notes.FOLDER_INDEX, Integer.valueOf(nd.mFolderDBID));
		values.put(NoteDataManager.Notes.NOTE, nd.mText);
		
		if (nd.mTime <= 0) {
			nd.mTime = Long.valueOf(System.currentTimeMillis());
		}
		values.put(NoteDataManager.Notes.MODIFIED, Long.valueOf(nd.mTime));

		// do the operation
		int cursorIndex = _GetCursorPosition(nd.mDBID);

		if(cursorIndex < 0) return -1 ;
		dbUpdate(mCursor, cursorIndex, values);

		refreshDBCursor();

		return 0;
}

	/**
	 * <b>This interface will delete a note data in the DB</b>
	 * @param dbID: note data DB ID to be deleted
	 * @return Error reason code: 0: success, other: failure
	 * @remark 
	 */
	public int Delete(final int dbID) {
		// The provider check and the cursor scan must both find the ID before a row is deleted.
		if(!isExistNote(dbID)) {
			Log.e("NoteDataManager","DB_R_INVALID_PARAM: something is wrong with dbID");
			return -1;
		}
		
		final int cursorIndex = _GetCursorPosition(dbID);
		if(cursorIndex < 0) return -1 ;
		dbDelete(mCursor, cursorIndex);

		refreshDBCursor();
		
		return 0;
	}
	
    /**
	 * <b>This interface will return a note data in the DB when the parameter is DB ID</b>
	 * @param dbID: DB ID of a note data to be grabbed in DB
	 * @return result: grabbed note data
	 * @remark If dbID is wrong, this interface will return null
	 */
	public NoteData _GetDataByID(final int dbID) {
		NoteData result = null;

		if(!isExistNote(dbID)) {
			Log.e("NoteDataManager","DB_R_INVALID_PARAM: something is wrong with dbID");
			return result;
		}
	
		final int cursorIndex = _GetCursorPosition(dbID);
		if(cursorIndex < 0) {
			Log.e("NoteDataManager","DB_R_INVALID_PARAM: something is wrong with dbID");
			return result;
		}
	
		result = _GetData(cursorIndex);
	
		return result;
	}

	/**
	* Not supported on this device; only logs an error.
	*/
	public void dmDbInsert(final String text, final long time) {
		Log.e("NoteDataManager", "ERROR!!! dmDbInsert method is not available on this device.");
	}

	/**
	* Not supported on this device; only logs an error.
	*/
	public void dmDbUpdate(final int cursorIndex, final String text, final long time) {
		Log.e("NoteDataManager", "ERROR!!! dmDbUpdate method is not available on this device.");
	}

	/**
	* Not supported on this device; only logs an error.
	*/
	public void release() {
		Log.e("NoteDataManager", "ERROR!!! release method is not available on this device.");
	}
	
	/**
	 * Out-of-range index logs position and count and returns null.
	 */
	private NoteData _GetData(final int index) {
		NoteData result = null;
		int dbCount = mCursor.getCount();

		if (index >= 0 && index < dbCount) {
			NoteData data = new NoteData();

			mCursor.moveToPosition(index);

			int dbID = mCursor.getInt(mCursor.getColumnIndex(NoteDataManager.Notes._ID));

			data.mDBID = dbID;
			data.mFolderDBID = mCursor.getInt(mCursor
					.getColumnIndex(NoteDataManager.Notes.FOLDER_INDEX));
			data.mText = mCursor.getString(mCursor
					.getColumnIndex(NoteDataManager.Notes.NOTE));
			data.mTime = mCursor.getLong(mCursor
					.getColumnIndex(NoteDataManager.Notes.MODIFIED));

			result = data;
		} else {
			Log.e("NoteDataManager","position: "+index);
			Log.e("NoteDataManager","current db count: "+dbCount);
		}

		return result;
	}
	
	private int _GetCursorPosition(final int nID) {
		int cursorIndex = -1;

		// Linear scan from the first row; the loop runs to maxCount when no row matches, which
		// becomes -1.
		mCursor.moveToFirst();

		int maxCount = mCursor.getCount();

		for (cursorIndex = 0; cursorIndex < maxCount; cursorIndex++) {
			int dbID = mCursor.getInt(mCursor
					.getColumnIndex(NoteDataManager.Notes._ID));

			if (dbID == nID) {
				break;
			}
			mCursor.moveToNext();
		}

		if (cursorIndex >= maxCount) {
			Log.e("NoteDataManager","DB_R_INVALID_PARAM: something is wrong with mID");
			cursorIndex = -1;
		}

		return cursorIndex;
	}
	
	private boolean isExistNote(final int dbID) { // 기존 DB가 존재하는지 여부 확인하는 로컬 함수 

		// like with no wildcard matches the ID text exactly; only the count is used.
		final Cursor cursor = mContext.getContentResolver().query(Notes.CONTENT_URI , null, 
				"deleted = 0 AND _id like '"+dbID+"'", null, null );
		boolean flag = (cursor.getCount() > 0 ? true:false);
		
		cursor.close();
		
		return flag;
	}
	
	public boolean isExistFolder(final int folderID) {
		final String[] PROJECTION_DETAIL = new String[] {
				"_id", // 0
				"name" // 1
				};
		
		// Only the count matters; sort order and projection do not affect the result.
		final Cursor cursor = mContext.getContentResolver().query(NoteFolderDataManager.Folder.CONTENT_URI, PROJECTION_DETAIL, "deleted = 0 AND _id=" + folderID, null, "arrenge ASC");
		
	      boolean flag = (cursor.getCount() > 0 ? true:false);
			
	      cursor.close();
	      
	      return flag;
	}
	
	private void refreshDBCursor() {
		// close previous dbdata
		if( mCursor != null ) {
			// The old cursor is closed before requerying so it is not leaked on each refresh.
			mCursor.close();
			mCursor = null;
		}
	
		// get the data from table note
		mCursor = dbCursor();
	}
	
	private Cursor dbCursor() {
		return mContext.getContentResolver().query(Notes.CONTENT_URI, null, "deleted = 0", null,
				NoteDataManager.Notes.DEFAULT_SORT_ORDER);

	}
	
	private int dbInsert(ContentValues values) {
		Uri uri = mContext.getContentResolver().insert(Notes.CONTENT_URI, values);
		// Returns the row ID from the returned URI, narrowed to int.
		return ((int) ContentUris.parseId(uri));
	}
	
	private void dbUpdate(Cursor cursor, int index, ContentValues values) {
		cursor.moveToPosition(index);
		// The column index comes from mCursor; callers always pass mCursor, so it matches cursor.
		int rowID = cursor.getInt(mCursor.getColumnIndex(Notes._ID));
		mContext.getContentResolver().update(Notes.CONTENT_URI, values, NoteDataManager.Notes._ID + "=" + rowID, null);
	}
	
	private void dbDelete(Cursor cursor, int index) {
		cursor.moveToPosition(index);
		int rowID = cursor.getInt(mCursor.getColumnIndex(Notes._ID));
		mContext.getContentResolver().delete(Notes.CONTENT_URI, NoteDataManager.Notes._ID + "=" + rowID, null);
	}
	
	private long getDataStorageFileSize() {
	    File path = Environment.getDataDirectory(); 
	    StatFs stat = new StatFs(path.getPath()); 
	    // Block size and count are multiplied as long, e.g. 4096 * 20000 = 81,920,000 bytes.
	    long blockSize = stat.getBlockSize(); 
	    long availableBlocks = stat.getAvailableBlocks(); 
	    
	    return availableBlocks * blockSize;
	}
	
	private void defaultFolderCreate() { // Default folder가 존재 여부 확인 후 필요하면 생성
		final String[] PROJECTION_DETAIL = new String[] {
													   "_id",   // 0
													   "name"	 // 1 
													   };
	      
	    ContentResolver resolver = mContext.getContentResolver();
	      
	    Cursor cursor = resolver.query(NoteFolderDataManager.Folder.CONTENT_URI, PROJECTION_DETAIL, null, null, null);
		
	    // No selection, so any folder row, even one flagged deleted, stops creation; a null cursor
	    // also leads to creation.
	    if( !(cursor !=null && cursor.getCount() > 0) ) {
	    		   
		    Locale locale = mContext.getResources().getConfiguration().locale;
		    String language = locale.getDisplayLanguage();
		    
		    boolean language_kor;
		  		    
		    // Display language is named in the device locale, so the Korean name is matched in
		    // several spellings.
		    if (language.equals("KOREAN") || language.equals("한국어") || language.equals("Korean"))
		    	language_kor = true;
		    else 
		    	language_kor = false;
		    
		    ContentValues values = new ContentValues();
		    
			if(language_kor) // 기본 폴더 생성, 언어별로 이름 다르게 생성 해준다.
				values.put("name", "기본 폴더");
			else 
				values.put("name", "Default folder");
			
			resolver.insert(NoteFolderDataManager.Folder.CONTENT_URI, values);
	    }
	    if( cursor != null )
	    	cursor.close();    
	}
	
	/**
	 * <b>Interface class: This class is to keep a note data</b>
	 * @remark
	 */
    public static class NoteData {    	
    	/**
    	 * Folder ID 0 fails Insert's folder check until it is set.
    	 */
    	public NoteData() {
    		mDBID = 0; 
    		mFolderDBID = 0;
    		mText = ""; 
    		mTime = 0;
    	}
    	
    	public NoteData(int id, int folderID, String note, long time) {
    		mDBID = id; 
    		mFolderDBID = folderID;
    		mText = note; 
    		mTime = time;
    	}
    	
    	public int     mDBID;
    	public int     mFolderDBID;
    	public String  mText;
    	public long    mTime;
    }

	/**
	 * <b>DB related variable declaration</b>
	 */
    public static final class Notes implements BaseColumns {
        // This class cannot be instantiated
        private Notes() {}

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.almero.app.NotePad/notes");

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        /**
         * The note itself
         * <P>Type: TEXT</P>
         */
        public static final String NOTE = "note";

        /**
         * The timestamp for when the note was last modified
         * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
         */
        public static final String MODIFIED = "modified";
        
        /**
         * Size setting for each note
         * <p>Type:	INTEGER (Int)</P>
         */
        public static final String FONT_SIZE = "font_size";
        
        /**
         * Folder ID of the folder table
         * <p>Type:	INTEGER (Int)</P>
         */
        public static final String FOLDER_INDEX = "folder_index";
        
    }
}
