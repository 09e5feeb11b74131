/*
 * Connection subtype with no members beyond the inherited close method.
 */
package com.almero.lib.bluecove.javax.microedition.io;

public interface StreamConnectionNotifier extends Connection
{
}
