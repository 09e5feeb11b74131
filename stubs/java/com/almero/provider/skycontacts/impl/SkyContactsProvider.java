/*
 * Stand-in for the content provider behind the phone's contacts library: one SQLite database (db)
 * is the library's store, which ContactManageHelper and USIMContactManageHelper write, and this
 * provider serves the tables that the app queries itself at content://<authority>/<table> (speed
 * dials as important_contacts, usim_contacts, usim_groups) and deletes rows at /<table>/<id>.
 * The host launcher and tests register it once for each of AUTHORITIES with
 * Robolectric.buildContentProvider(SkyContactsProvider.class).create(authority).
 */
package com.almero.provider.skycontacts.impl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.almero.provider.skycontacts.SkyContacts;
import com.almero.providers.skyusimcontacts.SkyUSimContacts;

public class SkyContactsProvider extends ContentProvider {
	public static final String[] AUTHORITIES = {
		SkyContacts.SkyImportantContacts.CONTENT_URI.getAuthority(),
		SkyUSimContacts.Contacts.CONTENT_URI.getAuthority()
	};

	private static Context sApplication;
	private static SQLiteOpenHelper sOpenHelper;

	/**
	 * The store of the application that the context belongs to.
	 */
	public static synchronized SQLiteDatabase db(Context context) {
		Context application = context.getApplicationContext();
		if (application != sApplication) {
			sApplication = application;
			sOpenHelper = new SQLiteOpenHelper(application, "skycontacts.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)");
					db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, kind TEXT,"
							+ " type INTEGER, ref INTEGER, a TEXT, b TEXT, c TEXT, d TEXT, blob BLOB)");
					db.execSQL("CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
							+ " account_type TEXT, title TEXT)");
					db.execSQL("CREATE TABLE important_contacts (_id INTEGER PRIMARY KEY, speed_dial INTEGER, data_id INTEGER,"
							+ " raw_contact_id INTEGER)");
					db.execSQL("CREATE TABLE usim_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, email TEXT,"
							+ " numbers TEXT, group_ids TEXT)");
					db.execSQL("CREATE TABLE usim_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return sOpenHelper.getWritableDatabase();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db(getContext()).query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db(getContext()).delete(uri.getPathSegments().get(0), "_id=?", new String[] {uri.getLastPathSegment()});
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
