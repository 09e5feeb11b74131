/*
 * Marker extension of StreamConnectionNotifier that adds no methods of its own.
 */
package com.almero.lib.bluecove.javax.microedition.io;

public interface ServerSocketConnection extends StreamConnectionNotifier
{
}
