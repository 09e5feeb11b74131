/*
 * Codes written as the first byte of a reply; CONTINUE asks for the next packet, and the others
 * end the exchange.
 */
package com.almero.lib.bluecove.javax.obex;

/**
 * OBEX response codes, final bit included.
 */
public class ResponseCodes
{
	public static final int OBEX_HTTP_CONTINUE = 0x90;
	public static final int OBEX_HTTP_OK = 0xA0;
	public static final int OBEX_HTTP_INTERNAL_ERROR = 0xD0;
	public static final int OBEX_HTTP_NOT_IMPLEMENTED = 0xD1;
	public static final int OBEX_HTTP_UNAVAILABLE = 0xD3;

	private ResponseCodes()
	{
	}
}
