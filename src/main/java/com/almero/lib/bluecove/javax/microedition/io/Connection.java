/*
 * Base connection contract: its only operation is close, which may throw IOException.
 */
package com.almero.lib.bluecove.javax.microedition.io;

import java.io.IOException;

public interface Connection
{
	void close() throws IOException;
}
