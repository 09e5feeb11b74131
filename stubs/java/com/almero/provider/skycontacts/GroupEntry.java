/*
 * Stand-in for the phone's contacts library (com.almero.provider.skycontacts): a contact group of
 * an account. Every group of the stand-in's store is made by the user, so each is editable.
 */
package com.almero.provider.skycontacts;

import android.accounts.Account;

public abstract class GroupEntry {
	private final Account mAccount;
	private final long mId;
	private String mGrpName;

	protected GroupEntry(Account account, long id, String grpName) {
		mAccount = account;
		mId = id;
		mGrpName = grpName;
	}

	public long getId() { return mId; }
	public Account getAccount() { return mAccount; }
	public String getGrpName() { return mGrpName; }
	public void setGrpName(String grpName) { mGrpName = grpName; }
	public boolean isEditable() { return true; }
}
