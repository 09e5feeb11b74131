/*
 * Stand-in for the notes app's provider content://com.almero.app.NotePad (another app on the
 * phone), which this machine lacks: the tables notes and folders with the columns that
 * NoteDataManager and NoteFolderDataManager read and write, in SQLite; the table is the URI's first
 * path segment. The host part registers it under the authority "com.almero.app.NotePad".
 */
package com.almero.notepad;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class NotePadProvider extends ContentProvider {
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "note_pad.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, note TEXT,"
						+ " modified INTEGER DEFAULT 0, font_size INTEGER DEFAULT 0, folder_index INTEGER,"
						+ " deleted INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
						+ " arrenge INTEGER DEFAULT 0, color INTEGER DEFAULT 0, lock INTEGER DEFAULT 0,"
						+ " modified INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0, sync_id INTEGER DEFAULT 0,"
						+ " deleted INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}
}
