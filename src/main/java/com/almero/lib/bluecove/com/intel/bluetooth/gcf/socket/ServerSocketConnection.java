/*
 * Serves TCP peers one at a time: acceptAndOpen blocks until a peer connects, then wraps that
 * socket as a StreamConnection whose streams and close go straight to the socket.
 */
package com.almero.lib.bluecove.com.intel.bluetooth.gcf.socket;

import com.almero.lib.bluecove.javax.microedition.io.SocketConnection;
import com.almero.lib.bluecove.javax.microedition.io.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A TCP server socket that hands out each accepted peer as a stream connection.
 */
public class ServerSocketConnection implements com.almero.lib.bluecove.javax.microedition.io.ServerSocketConnection
{
	private ServerSocket serverSocket;

	public ServerSocketConnection(ServerSocket serverSocket)
	{
		this.serverSocket = serverSocket;
	}

	public StreamConnection acceptAndOpen() throws IOException
	{
		final Socket socket = serverSocket.accept();
		// Each call yields a wrapper for a new socket; closing the wrapper closes only that peer,
		// and closing the server socket leaves wrappers already handed out open.
		return new SocketConnection() {
			public InputStream openInputStream() throws IOException
			{
				return socket.getInputStream();
			}

			public OutputStream openOutputStream() throws IOException
			{
				return socket.getOutputStream();
			}

			public void close() throws IOException
			{
				socket.close();
			}
		};
	}

	public void close() throws IOException
	{
		serverSocket.close();
	}
}
