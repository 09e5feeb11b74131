/*
 * Stand-in for the phone's contacts library: the ContactEntry implementation that the app loads by
 * name.
 */
package com.almero.provider.skycontacts.impl;

import android.accounts.Account;

import com.almero.provider.skycontacts.ContactEntry;

public class ContactEntryImpl extends ContactEntry {
	public ContactEntryImpl(Account account, long id) {
		super(account, id);
	}
}
