/*
 * Content connection that can also send a header set and return the headers it received.
 */
package com.almero.lib.bluecove.javax.obex;

import com.almero.lib.bluecove.javax.microedition.io.ContentConnection;

import java.io.IOException;

public interface Operation extends ContentConnection
{
    void sendHeaders(HeaderSet headers) throws IOException;
    HeaderSet getReceivedHeaders() throws IOException;
}
