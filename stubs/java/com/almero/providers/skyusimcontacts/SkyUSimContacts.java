/*
 * Stand-in for the phone's USIM contacts library (com.almero.providers.skyusimcontacts): the USIM
 * URIs and the USIM's state and field lengths. SkyContactsProvider serves Contacts.CONTENT_URI
 * and Groups.CONTENT_URI; the info URIs name what getUSIMInfo answers.
 */
package com.almero.providers.skyusimcontacts;

import android.content.Context;
import android.net.Uri;

public abstract class SkyUSimContacts {
	private static final String BASE = "content://com.almero.providers.skyusimcontacts/";

	public static final Uri CONTENT_URI = Uri.parse(BASE + "adn");
	public static final Uri LOADGRP_URI = Uri.parse(BASE + "loadgrp");
	public static final Uri CHECKLOAD_URI = Uri.parse(BASE + "checkload");
	public static final Uri MAX_COUNT_URI = Uri.parse(BASE + "max_count");
	public static final Uri MAX_GRP_COUTN_URI = Uri.parse(BASE + "max_grp_count");
	public static final Uri FREE_FIELD_COUNT_URI = Uri.parse(BASE + "free_field_count");

	public static final class Contacts {
		public static final Uri CONTENT_URI = Uri.parse(BASE + "usim_contacts");
	}

	public static final class Groups {
		public static final Uri CONTENT_URI = Uri.parse(BASE + "usim_groups");
	}

	/**
	 * CHECKLOAD_URI gives 3 once the USIM is loaded.
	 */
	public abstract int getUSIMInfo(Context context, Uri uri);

	public abstract int getPbrFieldLength(int field);

	public abstract int getPbrDefNumFieldLength();
}
