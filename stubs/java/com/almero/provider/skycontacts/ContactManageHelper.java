/*
 * Stand-in for the phone's contacts library (com.almero.provider.skycontacts): reads and writes
 * contacts with their data entries, groups, speed dials and accounts in the library's store
 * (SkyContactsProvider.db). A contact needs an account; the store always has the phone's own.
 */
package com.almero.provider.skycontacts;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.almero.provider.skycontacts.ContactEntry.*;
import com.almero.provider.skycontacts.impl.ContactEntryImpl;
import com.almero.provider.skycontacts.impl.GroupEntryImpl;
import com.almero.provider.skycontacts.impl.SkyContactsProvider;
import com.almero.provider.skycontacts.impl.SpeedDialEntryImpl;

import java.util.ArrayList;

/**
 * Each data entry of a contact is kept as one generic row of the data table. Its kind is the entry
 * class's simple name, and type, ref, a to d and blob hold its fields. getContact rebuilds each
 * row through newEntry, which turns an unknown kind into an OrganizationEntry. Contacts, groups
 * and speed dials all use the one database from SkyContactsProvider.db, so the app's own queries
 * through that provider see what this helper writes. A speed dial's number is its row id, so
 * setting the same dial again replaces that row.
 */
public class ContactManageHelper {
	private static final Account PHONE = new Account("Phone", "com.almero.phone");
	private static final Uri CONTACTS_URI = Uri.parse("content://com.almero.provider.skycontacts/contacts");
	private static final Uri GROUPS_URI = Uri.parse("content://com.almero.provider.skycontacts/contact_groups");
	private static final String[] DATA_COLUMNS = {"_id", "kind", "type", "ref", "a", "b", "c", "d", "blob"};

	private final Context mContext;

	public ContactManageHelper(Context context) {
		mContext = context;
	}

	private SQLiteDatabase db() {
		return SkyContactsProvider.db(mContext);
	}

	private static String[] arg(long id) {
		return new String[] {String.valueOf(id)};
	}

	/**
	 * The phone's account and those of the stored contacts.
	 */
	public ArrayList<Account> queryAccount() {
		ArrayList<Account> accounts = new ArrayList<Account>();
		Cursor c = db().rawQuery("SELECT ?, ? UNION SELECT account_name, account_type FROM contacts",
				new String[] {PHONE.name, PHONE.type});
		while (c.moveToNext())
			accounts.add(new Account(c.getString(0), c.getString(1)));
		c.close();
		return accounts;
	}

	public Cursor getRewritbleContactsId() {
		return db().query("contacts", new String[] {"_id"}, null, null, null, null, "_id");
	}

	public ContactEntry getContact(long id) {
		Cursor c = db().query("contacts", new String[] {"account_name", "account_type"}, "_id=?", arg(id), null, null, null);
		ContactEntry entry = c.moveToFirst() ? new ContactEntryImpl(new Account(c.getString(0), c.getString(1)), id) : null;
		c.close();
		if (entry == null)
			return null;
		c = db().query("data", DATA_COLUMNS, "raw_contact_id=?", arg(id), null, null, "_id");
		while (c.moveToNext()) {
			EditEntry e = newEntry(c.getString(1), c.getLong(0));
			e.mType = c.getInt(2);
			e.mRef = c.getLong(3);
			e.mA = c.getString(4);
			e.mB = c.getString(5);
			e.mC = c.getString(6);
			e.mD = c.getString(7);
			e.mBlob = c.getBlob(8);
			entry.mData.add(e);
		}
		c.close();
		return entry;
	}

	private static EditEntry newEntry(String kind, long id) {
		switch (kind) {
		case "NameEntry": return new NameEntry(id, null);
		case "PhoneEntry": return new PhoneEntry(id, 0, null);
		case "EmailEntry": return new EmailEntry(id, 0, null);
		case "RelationEntry": return new RelationEntry(id, 0, null);
		case "MemoEntry": return new MemoEntry(id, null);
		case "NickNameEntry": return new NickNameEntry(id, null);
		case "PhotoEntry": return new PhotoEntry(id, null);
		case "AnniversaryEntry": return new AnniversaryEntry(id, 0, null, 0);
		case "BlogEntry": return new BlogEntry(id, null);
		case "ImEntry": return new ImEntry(id, 0, null);
		case "TwitterEntry": return new TwitterEntry(id, null);
		case "Me2DayEntry": return new Me2DayEntry(id, null);
		case "FacebookEntry": return new FacebookEntry(id, null);
		case "GroupMembershipEntry": return new GroupMembershipEntry(id, 0);
		case "PostalEntry": return new PostalEntry(id);
		default: return new OrganizationEntry(id);
		}
	}

	/**
	 * Returns the new contact's Uri, or null when the entry has no account.
	 */
	public Uri insertContact(ContactEntry entry) {
		if (entry.mAccount == null)
			return null;
		ContentValues v = new ContentValues();
		v.put("account_name", entry.mAccount.name);
		v.put("account_type", entry.mAccount.type);
		long id = db().insert("contacts", null, v);
		writeData(entry, id);
		return ContentUris.withAppendedId(CONTACTS_URI, id);
	}

	public boolean updateContact(ContactEntry entry) {
		if (DatabaseUtils.queryNumEntries(db(), "contacts", "_id=?", arg(entry.mId)) == 0)
			return false;
		writeData(entry, entry.mId);
		return true;
	}

	/**
	 * Removes the entries marked by delete(), rewrites those that have a row of this contact and
	 * adds the others as new rows.
	 */
	private void writeData(ContactEntry entry, long contactId) {
		SQLiteDatabase db = db();
		for (EditEntry e : entry.mData) {
			String[] where = {String.valueOf(e.mId), String.valueOf(contactId)};
			if (e.mDeleted) {
				db.delete("data", "_id=? AND raw_contact_id=?", where);
				continue;
			}
			ContentValues v = new ContentValues();
			v.put("kind", e.getClass().getSimpleName());
			v.put("type", e.mType);
			v.put("ref", e.mRef);
			v.put("a", e.mA);
			v.put("b", e.mB);
			v.put("c", e.mC);
			v.put("d", e.mD);
			v.put("blob", e.mBlob);
			if (e.mId == 0 || db.update("data", v, "_id=? AND raw_contact_id=?", where) == 0) {
				v.put("raw_contact_id", contactId);
				db.insert("data", null, v);
			}
		}
	}

	public boolean deleteContact(long id) {
		db().delete("data", "raw_contact_id=?", arg(id));
		return db().delete("contacts", "_id=?", arg(id)) > 0;
	}

	public ArrayList<GroupEntry> getAllGroupList() {
		return queryGroups(null, null);
	}

	public GroupEntry getGroup(long id) {
		ArrayList<GroupEntry> list = queryGroups("_id=?", arg(id));
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<GroupEntry> queryGroups(String selection, String[] args) {
		ArrayList<GroupEntry> list = new ArrayList<GroupEntry>();
		Cursor c = db().query("contact_groups", new String[] {"_id", "account_name", "account_type", "title"},
				selection, args, null, null, "_id");
		while (c.moveToNext()) {
			Account account = c.isNull(1) ? null : new Account(c.getString(1), c.getString(2));
			list.add(new GroupEntryImpl(account, c.getLong(0), c.getString(3)));
		}
		c.close();
		return list;
	}

	public Uri insertGroup(GroupEntry entry) {
		Account account = entry.getAccount();
		ContentValues v = new ContentValues();
		v.put("account_name", account == null ? null : account.name);
		v.put("account_type", account == null ? null : account.type);
		v.put("title", entry.getGrpName());
		return ContentUris.withAppendedId(GROUPS_URI, db().insert("contact_groups", null, v));
	}

	public boolean updateGroup(GroupEntry entry) {
		ContentValues v = new ContentValues();
		v.put("title", entry.getGrpName());
		return db().update("contact_groups", v, "_id=?", arg(entry.getId())) > 0;
	}

	/**
	 * Removes the group and its members' memberships.
	 */
	public boolean deleteGroup(long id) {
		db().delete("data", "kind=? AND ref=?", new String[] {"GroupMembershipEntry", String.valueOf(id)});
		return db().delete("contact_groups", "_id=?", arg(id)) > 0;
	}

	public SpeedDialEntry getSpeedDial(int speedDial) {
		Cursor c = db().rawQuery("SELECT s.data_id, d.a FROM important_contacts s LEFT JOIN data d ON d._id = s.data_id"
				+ " WHERE s._id=?", arg(speedDial));
		SpeedDialEntry entry = null;
		if (c.moveToFirst()) {
			entry = new SpeedDialEntryImpl(speedDial, c.getString(1));
			entry.setDataId(c.getLong(0));
		}
		c.close();
		return entry;
	}

	/**
	 * Sets the speed dial, whose row id is its number, to a stored phone; null when dataId names
	 * no phone.
	 */
	public Uri insertSpeedDial(int speedDial, long dataId) {
		Cursor c = db().query("data", new String[] {"raw_contact_id"}, "_id=? AND kind=?",
				new String[] {String.valueOf(dataId), "PhoneEntry"}, null, null, null);
		ContentValues v = new ContentValues();
		if (c.moveToFirst()) {
			v.put("_id", speedDial);
			v.put("speed_dial", speedDial);
			v.put("data_id", dataId);
			v.put("raw_contact_id", c.getLong(0));
		}
		c.close();
		if (v.size() == 0)
			return null;
		db().insertWithOnConflict("important_contacts", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		return ContentUris.withAppendedId(SkyContacts.SkyImportantContacts.CONTENT_URI, speedDial);
	}

	public boolean updateSpeedDial(int speedDial, long dataId) {
		return insertSpeedDial(speedDial, dataId) != null;
	}

	public boolean deleteSpeedDial(int speedDial) {
		return db().delete("important_contacts", "_id=?", arg(speedDial)) > 0;
	}
}
