/*
 * Marker extension of StreamConnection that adds no methods of its own.
 */
package com.almero.lib.bluecove.javax.microedition.io;

public interface ContentConnection extends StreamConnection
{
}
