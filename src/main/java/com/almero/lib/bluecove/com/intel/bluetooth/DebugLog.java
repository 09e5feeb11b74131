package com.almero.lib.bluecove.com.intel.bluetooth;

import android.util.Log;

/**
 * Debug output of the OBEX session, off unless enabled.
 */
public class DebugLog
{
	private static boolean debugEnabled = false;

	public static void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}

	public static void debug(String message)
	{
		if (debugEnabled)
			Log.d("DM-DEBUG", message);
	}
}
