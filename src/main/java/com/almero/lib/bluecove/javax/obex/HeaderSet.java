package com.almero.lib.bluecove.javax.obex;

import java.io.IOException;

/**
 * Headers are keyed by integer ID, and getHeaderList reports which are present.
 */
public interface HeaderSet
{
    public int[] getHeaderList() throws IOException;
    public void setHeader(int headerID, Object headerValue);
    public Object getHeader(int headerID) throws IOException;
}
