/*
 * Exposes the contact accounts as a text block for the OBEX data layer; only listing does work,
 * while get and add return empty strings and delete reports success without changing anything.
 */
package com.almero.app.datamanager.obex.data;

import android.accounts.Account;
import android.content.Context;

import com.almero.app.datamanager.obex.Util;
import com.almero.provider.skycontacts.ContactManageHelper;

import java.util.ArrayList;

public class AccountManager implements DataManager{

	ContactManageHelper _contactHelper;

	public AccountManager(Context context) {
		_contactHelper = Util.getContactHelper(context);
	}

	/**
	 * Builds CRLF-terminated lines: a count, then one ACCOUNT line per account as name;type, so
	 * two accounts give COUNT:2 and two ACCOUNT lines.
	 */
	public String getAllList() {
		final ArrayList<Account> accounts = _contactHelper.queryAccount();
		final String NL = "\r\n";

		StringBuffer buf = new StringBuffer();
		buf.append("BEGIN:account" + NL);
		buf.append("COUNT:" + accounts.size() + NL);

		for (Account account : accounts) {
			buf.append("ACCOUNT:" + account.name + ";" + account.type + NL);
		}
		buf.append("END:account" + NL);

		return buf.toString();
	}

	public String get(String name) {
		return "";
	}

	public String add(String data, String name) {
		return "";
	}

	public boolean delete(String index) {
		return true;
	}
}
