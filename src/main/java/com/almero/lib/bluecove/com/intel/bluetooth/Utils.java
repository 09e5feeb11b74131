package com.almero.lib.bluecove.com.intel.bluetooth;

public class Utils
{
	/**
	 * A copy of the array, or null for null.
	 */
	public static byte[] clone(byte[] value)
	{
		return value == null ? null : value.clone();
	}
}
