/*
 * Connection subtype with no members beyond the inherited close method.
 */
package com.almero.lib.bluecove.javax.obex;

import com.almero.lib.bluecove.javax.microedition.io.Connection;

public interface ClientSession extends Connection
{
}
