package com.almero.app.datamanager.obex;

import android.content.Context;
import android.database.Cursor;

import com.almero.provider.skycontacts.ContactManageHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared by the sync managers: the contacts library helper kept for the run, cursor and string
 * checks, and the "yyyy-MM-dd HH:mm:ss" date-time text of the records, in the device's zone.
 */
public class Util {
	private static ContactManageHelper sContactHelper;
	private static SimpleDateFormat sDateFormat;

	/**
	 * Takes the device's zone at the time of the call.
	 */
	public static void initDateFormat() {
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	public static synchronized ContactManageHelper getContactHelper(Context context) {
		if (sContactHelper == null) {
			sContactHelper = new ContactManageHelper(context);
		}
		return sContactHelper;
	}

	public static synchronized void DestroyContactManageHelper() {
		sContactHelper = null;
	}

	public static int getIntFromCursor(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(String str) {
		return isNullOrEmpty(str);
	}

	public static long dateTimeToLong(String dateTime) throws ParseException {
		return sDateFormat.parse(dateTime).getTime();
	}

	public static String longToDateTime(long time) {
		return sDateFormat.format(new Date(time));
	}
}
