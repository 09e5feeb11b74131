/*
 * Stand-in for the phone's contacts library (com.almero.provider.skycontacts): reads and writes
 * the USIM's contacts and groups in the library's store (SkyContactsProvider.db). A contact's
 * numbers and group ids are kept comma-separated.
 */
package com.almero.provider.skycontacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.almero.provider.skycontacts.impl.SkyContactsProvider;
import com.almero.provider.skycontacts.impl.USIMContactEntryImpl;
import com.almero.provider.skycontacts.impl.USIMGroupEntryImpl;
import com.almero.providers.skyusimcontacts.SkyUSimContacts;

/**
 * Numbers and group ids are joined with commas and split on them when read, so each item must hold
 * no comma to come back unchanged. An insert ignores the entry's mId; the database picks the id
 * that goes into the returned Uri.
 */
public abstract class USIMContactManageHelper {
	private final Context mContext;

	protected USIMContactManageHelper(Context context) {
		mContext = context;
	}

	private SQLiteDatabase db() {
		return SkyContactsProvider.db(mContext);
	}

	private static String[] arg(long id) {
		return new String[] {String.valueOf(id)};
	}

	public USIMContactEntry getUSIMContact(int id) {
		Cursor c = db().query("usim_contacts", new String[] {"name", "email", "numbers", "group_ids"}, "_id=?", arg(id),
				null, null, null);
		USIMContactEntry entry = null;
		if (c.moveToFirst()) {
			entry = new USIMContactEntryImpl(id, c.getString(0));
			entry.setEmail(c.getString(1));
			for (String number : TextUtils.split(c.getString(2), ","))
				entry.addPhoneNumber(number);
			for (String group : TextUtils.split(c.getString(3), ","))
				entry.addGroupID(group);
		}
		c.close();
		return entry;
	}

	private static ContentValues values(USIMContactEntry entry) {
		ContentValues v = new ContentValues();
		v.put("name", entry.getName());
		v.put("email", entry.getEmail());
		v.put("numbers", TextUtils.join(",", entry.getPhoneList()));
		v.put("group_ids", TextUtils.join(",", entry.getGroupList()));
		return v;
	}

	public Uri insertUSIMContact(USIMContactEntry entry) {
		return ContentUris.withAppendedId(SkyUSimContacts.Contacts.CONTENT_URI, db().insert("usim_contacts", null, values(entry)));
	}

	public boolean updateUSIMContact(USIMContactEntry entry) {
		return db().update("usim_contacts", values(entry), "_id=?", arg(entry.mId)) > 0;
	}

	public boolean deleteUSIMContact(int id) {
		return db().delete("usim_contacts", "_id=?", arg(id)) > 0;
	}

	public USIMGroupEntry getUSIMGroup(int id) {
		Cursor c = db().query("usim_groups", new String[] {"name"}, "_id=?", arg(id), null, null, null);
		USIMGroupEntry entry = c.moveToFirst() ? new USIMGroupEntryImpl(id, c.getString(0)) : null;
		c.close();
		return entry;
	}

	public Uri insertUSIMGroup(USIMGroupEntry entry) {
		ContentValues v = new ContentValues();
		v.put("name", entry.getName());
		return ContentUris.withAppendedId(SkyUSimContacts.Groups.CONTENT_URI, db().insert("usim_groups", null, v));
	}

	public boolean updateUSIMGroup(USIMGroupEntry entry) {
		ContentValues v = new ContentValues();
		v.put("name", entry.getName());
		return db().update("usim_groups", v, "_id=?", arg(entry.mId)) > 0;
	}

	public boolean deleteUSIMGroup(int id) {
		return db().delete("usim_groups", "_id=?", arg(id)) > 0;
	}
}
