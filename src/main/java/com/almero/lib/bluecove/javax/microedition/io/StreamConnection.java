/*
 * Two-way connection that combines opening input and output streams with the inherited close.
 */
package com.almero.lib.bluecove.javax.microedition.io;

public interface StreamConnection extends InputConnection, OutputConnection
{

}
