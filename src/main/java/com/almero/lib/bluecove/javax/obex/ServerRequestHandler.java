package com.almero.lib.bluecove.javax.obex;

import com.almero.lib.bluecove.com.intel.bluetooth.obex.OBEXHeaderSetImpl;

/**
 * The server's answers to OBEX requests; each returns a ResponseCodes value.
 */
public abstract class ServerRequestHandler
{
	public HeaderSet createHeaderSet()
	{
		return new OBEXHeaderSetImpl();
	}

	public abstract int onConnect(HeaderSet request, HeaderSet reply);

	public abstract int onPut(Operation op);

	public abstract int onGet(Operation op);
}
