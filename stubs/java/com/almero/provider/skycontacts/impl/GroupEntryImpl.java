/*
 * Stand-in for the phone's contacts library: the GroupEntry implementation that the app loads by
 * name.
 */
package com.almero.provider.skycontacts.impl;

import android.accounts.Account;

import com.almero.provider.skycontacts.GroupEntry;

public class GroupEntryImpl extends GroupEntry {
	public GroupEntryImpl(Account account, long id, String grpName) {
		super(account, id, grpName);
	}
}
