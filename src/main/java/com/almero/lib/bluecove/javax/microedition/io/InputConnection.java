/*
 * Connection that can open an InputStream for reading, which may fail with IOException.
 */
package com.almero.lib.bluecove.javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection
{
	InputStream openInputStream() throws IOException;
}
