/*
 * Stand-in for the phone's USIM contacts library: the SkyUSimContacts implementation that the app
 * loads by name. It describes one USIM card; a run or test sets loaded to false for a phone whose
 * USIM is not loaded, and then getUSIMInfo answers 0.
 */
package com.almero.providers.skyusimcontacts.impl;

import android.content.Context;
import android.net.Uri;

import com.almero.providers.skyusimcontacts.SkyUSimContacts;

public class SkyUSimContactsImpl extends SkyUSimContacts {
	public static boolean loaded = true;

	/**
	 * Lengths of the phonebook record fields: name, number, additional number, (unused), email,
	 * group name.
	 */
	private static final int[] FIELD_LENGTHS = {14, 20, 20, 0, 40, 14};

	@Override
	public int getUSIMInfo(Context context, Uri uri) {
		if (!loaded)
			return 0;
		if (CHECKLOAD_URI.equals(uri))
			return 3;
		if (MAX_COUNT_URI.equals(uri))
			return 250;
		if (MAX_GRP_COUTN_URI.equals(uri))
			return 10;
		// FREE_FIELD_COUNT_URI/<field>: the free extension records for long numbers.
		return 10;
	}

	@Override
	public int getPbrFieldLength(int field) {
		return FIELD_LENGTHS[field];
	}

	@Override
	public int getPbrDefNumFieldLength() {
		return 20;
	}
}
