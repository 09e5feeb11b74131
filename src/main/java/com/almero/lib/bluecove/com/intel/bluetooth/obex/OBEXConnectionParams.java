package com.almero.lib.bluecove.com.intel.bluetooth.obex;

/**
 * Settings of an OBEX session; the session here waits on its peer without a timeout.
 */
public class OBEXConnectionParams
{
	public boolean timeouts = true;
}
