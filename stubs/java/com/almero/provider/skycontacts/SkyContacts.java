/*
 * Stand-in for the phone's contacts library (com.almero.provider.skycontacts): the speed dial
 * URIs. Version 2 of the library lists speed dials as important contacts; SkyContactsProvider
 * serves them from the library's store.
 */
package com.almero.provider.skycontacts;

import android.net.Uri;

public final class SkyContacts {
	public static final class SpeedDial {
		public static final Uri CONTENT_URI = Uri.parse("content://com.almero.provider.skycontacts/speed_dial");
	}

	public static final class SkyImportantContacts {
		public static final Uri CONTENT_URI = Uri.parse("content://com.almero.provider.skycontacts/important_contacts");
	}
}
