/*
 * Answers OBEX requests read from one stream connection, one packet at a time. run opens both
 * streams and calls handleRequest, which reads a packet through readPacket and dispatches on its
 * opcode. Replies are built on newPacket's three placeholder bytes, which send overwrites with the
 * response code and the total length before writing. readRequest gathers requests that span
 * several packets, and sendGetReply splits GET bodies to the packet size the peer announced at
 * CONNECT.
 */
package com.almero.lib.bluecove.com.intel.bluetooth.obex;

import com.almero.app.datamanager.io.Communicator;
import com.almero.lib.bluecove.com.intel.bluetooth.DebugLog;
import com.almero.lib.bluecove.javax.microedition.io.StreamConnection;
import com.almero.lib.bluecove.javax.obex.Authenticator;
import com.almero.lib.bluecove.javax.obex.HeaderSet;
import com.almero.lib.bluecove.javax.obex.Operation;
import com.almero.lib.bluecove.javax.obex.ResponseCodes;
import com.almero.lib.bluecove.javax.obex.ServerRequestHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A small OBEX server on one stream. CONNECT, PUT, GET and DISCONNECT go to the handler; a frame
 * with opcode 0x55 carries a plain protocol packet, which goes to the Communicator with no OBEX
 * reply. run() serves until DISCONNECT or the end of the stream.
 */
public class OBEXServerSessionImpl
{
	private static final int PLAIN_FRAME = 0x55;
	private static final int BODY = 0x48;
	private static final int END_OF_BODY = 0x49;
	private static final int MAX_PACKET = 0xFFFF;

	private StreamConnection conn;
	private ServerRequestHandler handler;
	private InputStream in;
	private OutputStream out;
	/**
	 * The peer's largest packet is 255 until a CONNECT request states its own; sendGetReply sizes
	 * body chunks by it.
	 */
	private int peerMaxPacket = 255;
	private boolean isTcp = false;
	// false from reading a request until a reply to it is written
	private boolean requestSent = true;

	public OBEXServerSessionImpl(StreamConnection conn, ServerRequestHandler handler, Authenticator auth, OBEXConnectionParams params)
	{
		this.conn = conn;
		this.handler = handler;
	}

	public void setIsTcp(boolean isTcp)
	{
		this.isTcp = isTcp;
	}

	public boolean getRequestSent()
	{
		return requestSent;
	}

	public void setRequestSent(boolean requestSent)
	{
		this.requestSent = requestSent;
	}

	public void run()
	{
		try {
			in = conn.openInputStream();
			out = conn.openOutputStream();
			// Each pass handles one request; handleRequest returns false only after answering
			// DISCONNECT.
			while (handleRequest()) {
			}
		} catch (IOException e) {
			// End of stream arrives here as readFully's EOFException, so a peer that hangs up ends
			// the session, logged only when DebugLog is enabled.
			DebugLog.debug("OBEX session ended: " + e);
		}
	}

	private boolean handleRequest() throws IOException
	{
		byte[] packet = readPacket();
		// Bit 0x80 of the opcode marks a request's final packet, which is why 0x02/0x82 and
		// 0x03/0x83 share cases.
		int opcode = packet[0] & 0xFF;
		DebugLog.debug("OBEX request 0x" + Integer.toHexString(opcode) + " length " + packet.length);
		switch (opcode) {
		case PLAIN_FRAME:
			// Bytes 3-4 hold the length of a name that follows, and the plain packet starts after
			// it; with the 20-byte name PcSide sends, start is 5 + 20 = 25.
			int start = 5 + u16(packet, 3);
			Communicator.getCommunicator().parsePacket(Arrays.copyOfRange(packet, start, packet.length));
			return true;
		case 0x80:
			// CONNECT carries version and flags in bytes 3-4, the peer's maximum packet length in
			// bytes 5-6, and headers from byte 7.
			peerMaxPacket = u16(packet, 5);
			HeaderSet request = handler.createHeaderSet();
			readHeaders(packet, 7, request, null);
			HeaderSet reply = handler.createHeaderSet();
			int code = handler.onConnect(request, reply);
			ByteArrayOutputStream p = newPacket();
			p.write(0x10);
			p.write(0);
			p.write(MAX_PACKET >> 8);
			p.write(MAX_PACKET & 0xFF);
			writeHeaders(p, reply);
			send(code, p);
			return true;
		case 0x81:
			send(ResponseCodes.OBEX_HTTP_OK, newPacket());
			return false;
		case 0x02:
		case 0x82:
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// readRequest answers CONTINUE to each non-final packet and fills body from BODY and
			// END_OF_BODY headers, so the handler gets the whole body at once.
			ServerOperation put = new ServerOperation(readRequest(packet, body), body.toByteArray());
			code = handler.onPut(put);
			p = newPacket();
			writeHeaders(p, put.sent);
			send(code, p);
			return true;
		case 0x03:
		case 0x83:
			// With a null body, readRequest drops any body headers of a GET, so the handler reads
			// an empty stream.
			ServerOperation get = new ServerOperation(readRequest(packet, null), new byte[0]);
			code = handler.onGet(get);
			sendGetReply(code, get);
			return true;
		default:
			send(ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED, newPacket());
			return true;
		}
	}

	/**
	 * Collects the headers (and the body, if wanted) of a request up to its final packet,
	 * answering CONTINUE to each packet before it.
	 */
	private HeaderSet readRequest(byte[] packet, ByteArrayOutputStream body) throws IOException
	{
		HeaderSet headers = handler.createHeaderSet();
		readHeaders(packet, 3, headers, body);
		// A clear high bit means more packets follow; each is answered with CONTINUE before the
		// next is read, and with OBEXHeaderSetImpl a later header replaces an earlier one with the
		// same ID.
		while ((packet[0] & 0x80) == 0) {
			send(ResponseCodes.OBEX_HTTP_CONTINUE, newPacket());
			packet = readPacket();
			readHeaders(packet, 3, headers, body);
		}
		return headers;
	}

	/**
	 * The handler's headers first, then the body in CONTINUE packets that fit the peer's maximum,
	 * the last one carrying the handler's response code.
	 */
	private void sendGetReply(int code, ServerOperation op) throws IOException
	{
		byte[] data = op.output == null ? null : op.output.toByteArray();
		HeaderSet headers = op.sent;
		int pos = 0;
		while (true) {
			ByteArrayOutputStream p = newPacket();
			writeHeaders(p, headers);
			headers = null;
			// Room is what is left for body bytes after the headers and a three-byte body header:
			// with peerMaxPacket 255 and no headers it is 255 - 3 - 3 = 249, so 600 bytes go out
			// as 249, 249 and a final 102.
			int room = peerMaxPacket - p.size() - 3;
			boolean last = data == null || data.length - pos <= room;
			if (data != null) {
				int n = last ? data.length - pos : room;
				writeHeader(p, last ? END_OF_BODY : BODY, data, pos, n);
				pos += n;
			}
			if (last) {
				send(code, p);
				return;
			}
			send(ResponseCodes.OBEX_HTTP_CONTINUE, p);
			// The peer's next GET packet only asks for the next part; it is read and dropped.
			readPacket();
		}
	}

	private byte[] readPacket() throws IOException
	{
		byte[] packet = new byte[3];
		readFully(packet, 0, 3);
		// Bytes 1-2 give the whole packet length, header included; copyOf keeps the three bytes
		// already read and makes room for the rest.
		packet = Arrays.copyOf(packet, u16(packet, 1));
		readFully(packet, 3, packet.length - 3);
		// send sets this back to true; a PLAIN_FRAME gets no reply, so after one it stays false.
		requestSent = false;
		return packet;
	}

	private void readFully(byte[] b, int off, int len) throws IOException
	{
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n <= 0)
				throw new EOFException("read " + n);
			off += n;
			len -= n;
		}
	}

	private static ByteArrayOutputStream newPacket()
	{
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(new byte[3], 0, 3);
		return p;
	}

	private void send(int code, ByteArrayOutputStream p) throws IOException
	{
		byte[] packet = p.toByteArray();
		packet[0] = (byte)code;
		packet[1] = (byte)(packet.length >> 8);
		packet[2] = (byte)packet.length;
		out.write(packet, 0, packet.length);
		requestSent = true;
	}

	private static void readHeaders(byte[] packet, int pos, HeaderSet headers, ByteArrayOutputStream body)
			throws IOException
	{
		while (pos < packet.length) {
			int id = packet[pos] & 0xFF;
			int kind = id & 0xC0;
			// The two high bits of the ID choose the encoding: 0x80 holds a one-byte value (2
			// bytes in all), 0xC0 a four-byte value (5 in all), and 0x00 and 0x40 carry their own
			// u16 length after the ID.
			int len = kind == 0x80 ? 2 : kind == 0xC0 ? 5 : u16(packet, pos + 1);
			if (id == BODY || id == END_OF_BODY) {
				if (body != null)
					body.write(packet, pos + 3, len - 3);
			} else if (kind == 0x00 || id == HeaderSet.TYPE) {
				// unicode text, or ASCII for TYPE, each ending in NUL
				String s = new String(packet, pos + 3, len - 3, kind == 0x00 ? "UTF-16BE" : "US-ASCII");
				headers.setHeader(id, s.endsWith("\0") ? s.substring(0, s.length() - 1) : s);
			} else if (kind == 0x40) {
				headers.setHeader(id, Arrays.copyOfRange(packet, pos + 3, pos + len));
			} else if (kind == 0x80) {
				headers.setHeader(id, packet[pos + 1]);
			} else {
				// The four bytes are kept as an unsigned 32-bit value in a Long, the type
				// writeHeaders casts back to.
				headers.setHeader(id, ((long)u16(packet, pos + 1) << 16) | u16(packet, pos + 3));
			}
			pos += len;
		}
	}

	private static void writeHeaders(ByteArrayOutputStream p, HeaderSet headers) throws IOException
	{
		if (headers == null)
			return;
		for (int id : headers.getHeaderList()) {
			Object value = headers.getHeader(id);
			int kind = id & 0xC0;
			// A String under a byte-sequence ID such as TYPE is written as ASCII with a NUL,
			// mirroring readHeaders; other values must match their ID's kind, or the casts throw
			// ClassCastException.
			if (kind == 0x00 || (kind == 0x40 && value instanceof String)) {
				byte[] b = (value + "\0").getBytes(kind == 0x00 ? "UTF-16BE" : "US-ASCII");
				writeHeader(p, id, b, 0, b.length);
			} else if (kind == 0x40) {
				writeHeader(p, id, (byte[])value, 0, ((byte[])value).length);
			} else if (kind == 0x80) {
				p.write(id);
				p.write((Byte)value);
			} else {
				long v = (Long)value;
				p.write(id);
				p.write((int)(v >> 24));
				p.write((int)(v >> 16));
				p.write((int)(v >> 8));
				p.write((int)v);
			}
		}
	}

	private static void writeHeader(ByteArrayOutputStream p, int id, byte[] b, int off, int len)
	{
		p.write(id);
		p.write((len + 3) >> 8);
		p.write(len + 3);
		p.write(b, off, len);
	}

	private static int u16(byte[] b, int i)
	{
		return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
	}

	/**
	 * One PUT or GET as the handler sees it: the request's headers and body, and what the handler
	 * sends back.
	 */
	private static class ServerOperation implements Operation
	{
		private HeaderSet received;
		private byte[] data;
		/**
		 * sent holds the handler's last sendHeaders argument, or null; output exists only once the
		 * handler opens the output stream, and sendGetReply treats null as no body.
		 */
		private HeaderSet sent;
		private ByteArrayOutputStream output;

		ServerOperation(HeaderSet received, byte[] data)
		{
			this.received = received;
			this.data = data;
		}

		public void sendHeaders(HeaderSet headers)
		{
			sent = headers;
		}

		public HeaderSet getReceivedHeaders()
		{
			return received;
		}

		public InputStream openInputStream()
		{
			return new ByteArrayInputStream(data);
		}

		public OutputStream openOutputStream()
		{
			if (output == null)
				output = new ByteArrayOutputStream();
			return output;
		}

		public void close()
		{
		}
	}
}
