/*
 * Set of headers keyed by integer ID, holding values as Object; it also lists the IDs present and
 * defines three ID constants.
 */
package com.almero.lib.bluecove.javax.obex;

import java.io.IOException;

public interface HeaderSet
{
    public static final int NAME = 0x01;
    public static final int TYPE = 0x42;
    public static final int LENGTH = 0xC3;

    public int[] getHeaderList() throws IOException;
    public void setHeader(int headerID, Object headerValue);
    public Object getHeader(int headerID) throws IOException;
}
