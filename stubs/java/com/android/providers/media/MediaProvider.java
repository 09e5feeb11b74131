/*
 * Stand-in for the platform's media store (the media provider behind content://media), which
 * Robolectric lacks, with its scanner: one SQLite table each for images and videos
 * (external/images/media, external/video/media, a row by its id appended), the columns that the app
 * reads, and the file behind a row opened by its id. scan() plays the platform's media scanner. The
 * host part registers it under the authority "media", as the phone has it installed.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

public class MediaProvider extends ContentProvider {
	public static final String AUTHORITY = "media";
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String table : new String[] { "images", "video" }) {
					db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
							+ " mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, bucket_display_name TEXT)");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The platform's media scanner: enters the images and videos at or under path and drops the rows of files that are gone. */
	public static void scan(Context context, File path) {
		ContentResolver cr = context.getContentResolver();
		for (String table : new String[] { "images", "video" }) {
			Uri uri = Uri.parse("content://media/external/" + table + "/media");
			Cursor c = cr.query(uri, new String[] { "_data" }, "_data = ? OR _data LIKE ?", new String[] { path.getPath(), path.getPath() + "/%" }, null);
			while (c.moveToNext()) {
				if (!new File(c.getString(0)).exists()) {
					cr.delete(uri, "_data = ?", new String[] { c.getString(0) });
				}
			}
			c.close();
		}
		enter(cr, path);
	}

	private static void enter(ContentResolver cr, File file) {
		File[] children = file.listFiles();
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		if (children != null) {
			for (File child : children) {
				enter(cr, child);
			}
		} else if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
			Uri uri = Uri.parse("content://media/external/" + (mime.startsWith("image/") ? "images" : "video") + "/media");
			ContentValues values = new ContentValues();
			values.put("_data", file.getPath());
			values.put("mime_type", mime);
			values.put("_size", file.length());
			values.put("date_modified", file.lastModified() / 1000);
			values.put("bucket_display_name", file.getParentFile().getName());
			if (cr.update(uri, values, "_data = ?", new String[] { file.getPath() }) == 0) {
				values.put("date_added", System.currentTimeMillis() / 1000);
				cr.insert(uri, values);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().size() > 3) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		return mHelper.getReadableDatabase().query(uri.getPathSegments().get(1), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(uri.getPathSegments().get(1), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(uri.getPathSegments().get(1), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(uri.getPathSegments().get(1), selection, selectionArgs);
	}

	/** No type: a typed open (a thumbnail) is refused, as Robolectric's image decoder can't read a descriptor. */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return openFileHelper(uri, mode);
	}
}
