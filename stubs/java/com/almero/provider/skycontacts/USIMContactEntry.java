/*
 * Stand-in for the phone's contacts library (com.almero.provider.skycontacts): a contact on the
 * USIM, with a name, phone numbers, an email and group ids.
 */
package com.almero.provider.skycontacts;

import java.util.ArrayList;

public abstract class USIMContactEntry {
	final int mId;
	private String mName;
	private String mEmail;
	private final ArrayList<String> mPhones = new ArrayList<String>();
	private final ArrayList<String> mGroups = new ArrayList<String>();

	protected USIMContactEntry(int id, String name) {
		mId = id;
		mName = name;
	}

	public String getName() { return mName; }
	public void setName(String name) { mName = name; }
	public String getEmail() { return mEmail; }
	public void setEmail(String email) { mEmail = email; }
	public ArrayList<String> getPhoneList() { return mPhones; }
	public void addPhoneNumber(String number) { mPhones.add(number); }
	public ArrayList<String> getGroupList() { return mGroups; }
	public String getGroup(int index) { return mGroups.get(index); }
	public void addGroupID(String groupId) { mGroups.add(groupId); }
}
