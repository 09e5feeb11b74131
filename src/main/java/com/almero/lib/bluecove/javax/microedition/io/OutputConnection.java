/*
 * Connection that can open an OutputStream for writing, which may fail with IOException.
 */
package com.almero.lib.bluecove.javax.microedition.io;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection
{
	OutputStream openOutputStream() throws IOException;
}
