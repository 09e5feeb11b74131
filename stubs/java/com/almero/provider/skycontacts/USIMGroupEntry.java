/*
 * Stand-in for the phone's contacts library (com.almero.provider.skycontacts): a group on the
 * USIM.
 */
package com.almero.provider.skycontacts;

public abstract class USIMGroupEntry {
	final int mId;
	private String mName;

	protected USIMGroupEntry(int id, String name) {
		mId = id;
		mName = name;
	}

	public String getName() { return mName; }
	public void setName(String name) { mName = name; }
}
