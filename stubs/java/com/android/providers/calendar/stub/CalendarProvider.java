/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar), which Robolectric
 * lacks. One SQLite database holds the tables calendars, events, reminders and attendees, served
 * at content://com.android.calendar/<table> and /<table>/<id>. Events are read through a view that
 * adds their calendar's visible and ownerAccount, as CalendarContract's Events do; deleting an
 * event deletes its reminders and attendees. onCreate seeds the phone's own calendar (id 1).
 * The host launcher and tests register it with
 * Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarProvider.AUTHORITY).
 */
package com.android.providers.calendar.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A path's first segment names the SQLite table, and /<table>/<id> adds _id=? ahead of the
 * caller's selection through where and whereArgs. No permission or sync-adapter parameter is
 * checked, and getType gives null where the platform gives MIME types.
 */
public class CalendarProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT,"
						+ " ownerAccount TEXT, calendar_color INTEGER, canOrganizerRespond INTEGER,"
						+ " calendar_access_level INTEGER, visible INTEGER NOT NULL DEFAULT 1,"
						+ " maxReminders INTEGER, allowedReminders TEXT, allowedAttendeeTypes TEXT,"
						+ " allowedAvailability TEXT, account_name TEXT, account_type TEXT)");
				db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
						+ " description TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT,"
						+ " allDay INTEGER NOT NULL DEFAULT 0, eventTimezone TEXT, rrule TEXT,"
						+ " hasAlarm INTEGER NOT NULL DEFAULT 0, hasAttendeeData INTEGER NOT NULL DEFAULT 0,"
						+ " lunar_date_flag INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)");
				db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER,"
						+ " minutes INTEGER, method INTEGER)");
				db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY, event_id INTEGER,"
						+ " attendeeName TEXT, attendeeEmail TEXT, attendeeRelationship INTEGER,"
						+ " attendeeStatus INTEGER)");
				db.execSQL("CREATE VIEW events_view AS SELECT events.*, visible, ownerAccount"
						+ " FROM events JOIN calendars ON calendar_id = calendars._id");
				db.execSQL("CREATE TRIGGER events_delete DELETE ON events BEGIN"
						+ " DELETE FROM reminders WHERE event_id = old._id;"
						+ " DELETE FROM attendees WHERE event_id = old._id; END");
				ContentValues calendar = new ContentValues();
				calendar.put("calendar_displayName", "내 달력");
				calendar.put("ownerAccount", "내 휴대 전화");
				calendar.put("calendar_color", 0xff2e7d32);
				calendar.put("canOrganizerRespond", 0);
				calendar.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
				calendar.put("maxReminders", 5);
				calendar.put("allowedReminders", "0,1,2");
				calendar.put("allowedAttendeeTypes", "0,1,2");
				calendar.put("allowedAvailability", "0,1");
				calendar.put("account_name", "내 휴대 전화");
				calendar.put("account_type", CalendarContract.ACCOUNT_TYPE_LOCAL);
				db.insert("calendars", null, calendar);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** /<table>/<id> narrows the selection to that row; its id comes first in the arguments. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		return selection == null || selection.isEmpty() ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) {
			return selectionArgs;
		}
		ArrayList<String> args = new ArrayList<String>();
		args.add(uri.getPathSegments().get(1));
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[0]);
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = "events".equals(table(uri)) ? "events_view" : table(uri);
		return mHelper.getReadableDatabase().query(table, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection),
				whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows go at once for any caller, unlike the platform provider, which only sets an event's
		// deleted flag unless the caller is a sync adapter.
		return mHelper.getWritableDatabase().delete(table(uri), where(uri, selection),
				whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
