/*
 * Holds one packet's headers keyed by ID, in the order they were first set.
 */
package com.almero.lib.bluecove.com.intel.bluetooth.obex;

import com.almero.lib.bluecove.javax.obex.HeaderSet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers of one OBEX packet by ID; setting null removes one.
 */
public class OBEXHeaderSetImpl implements HeaderSet
{
	/**
	 * LinkedHashMap keeps insertion order, so getHeaderList lists IDs as first set, and setting an
	 * existing ID again keeps its place.
	 */
	private Map<Integer, Object> headers = new LinkedHashMap<Integer, Object>();

	public int[] getHeaderList()
	{
		int[] list = new int[headers.size()];
		int i = 0;
		for (int id : headers.keySet())
			list[i++] = id;
		return list;
	}

	public void setHeader(int headerID, Object headerValue)
	{
		if (headerValue == null)
			headers.remove(headerID);
		else
			headers.put(headerID, headerValue);
	}

	public Object getHeader(int headerID)
	{
		return headers.get(headerID);
	}
}
