package com.almero.app.datamanager.obex;

/**
 * Base64 for binary fields of the sync records; encode gives one line, since a field ends at CRLF.
 */
public class Base64 {
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
