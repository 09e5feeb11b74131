/*
 * Plays the PC end of the link in tests, over a Unix domain socket that the phone connects to.
 * Both channels are non-blocking, so accept and readFrame poll every 5 ms against a deadline and
 * throw SocketTimeoutException once it passes. Requests are built on packet's three placeholder
 * bytes, which write fills with opcode and length; request writes one and reads the whole reply
 * frame. connect records the phone's maximum packet size, which put then keeps to; until then 255
 * is assumed.
 */
package com.almero.app.datamanager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Plays the PC for tests: listens on the usbio stand-in's Unix socket, accepts the phone, and
 * speaks OBEX and the plain protocol's 0x55 frames with it.
 */
public class PcSide implements Closeable {
	public static final int CONTINUE = 0x90;
	public static final long TIMEOUT = 10000;
	private static final int MAX_PACKET = 1024;
	/**
	 * This name goes ahead of each plain packet with its u16 length, so the phone skips 5 + 20
	 * bytes to reach the packet.
	 */
	private static final byte[] SERVICE = "datamanager_protocol".getBytes(StandardCharsets.US_ASCII);

	private final Path path;
	private final ServerSocketChannel server;
	private SocketChannel channel;
	private int phoneMaxPacket = 255;

	public record Reply(int code, byte[] body) {
		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	public PcSide(String socketPath) throws IOException {
		path = Path.of(socketPath);
		// A socket file left behind at this path would make bind fail, so it is removed first.
		Files.deleteIfExists(path);
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(path));
		server.configureBlocking(false);
	}

	public void accept(long timeoutMs) throws IOException {
		long end = System.currentTimeMillis() + timeoutMs;
		while ((channel = server.accept()) == null) {
			waitUntil(end);
		}
		channel.configureBlocking(false);
	}

	/** One OBEX response or 0x55 frame, whole, by its u16 length. */
	public byte[] readFrame(long timeoutMs) throws IOException {
		long end = System.currentTimeMillis() + timeoutMs;
		ByteBuffer head = ByteBuffer.allocate(3);
		fill(head, end);
		// The buffer is sized by the length in bytes 1-2 and starts with the three bytes already
		// read, so fill reads only the rest; both fills share one deadline.
		ByteBuffer frame = ByteBuffer.allocate(u16(head.array(), 1)).put(head.array());
		fill(frame, end);
		return frame.array();
	}

	public int connect() throws IOException {
		byte[] reply = request(0x80, packet(0x10, 0x00, MAX_PACKET >> 8, MAX_PACKET & 0xFF));
		// The phone's maximum packet length is in bytes 5-6 of its CONNECT reply.
		phoneMaxPacket = u16(reply, 5);
		return reply[0] & 0xFF;
	}

	/** A null body sends no body header (a delete); a long one goes over several packets. */
	public int put(String name, String type, byte[] body) throws IOException {
		ByteArrayOutputStream p = nameAndType(name, type);
		int max = Math.min(MAX_PACKET, phoneMaxPacket);
		for (int pos = 0;;) {
			// With phoneMaxPacket 255, name "a" and type "t", the packet already holds 3 + 7 + 5 =
			// 15 bytes, so room is 255 - 15 - 3 = 237; a 500-byte body then goes as 237, then 249
			// in a bare packet, then the last 14 with opcode 0x82.
			int room = max - p.size() - 3;
			boolean last = body == null || body.length - pos <= room;
			if (body != null) {
				int n = last ? body.length - pos : room;
				header(p, last ? 0x49 : 0x48, Arrays.copyOfRange(body, pos, pos + n));
				pos += n;
			}
			int code = request(last ? 0x82 : 0x02, p)[0] & 0xFF;
			// A non-final packet normally draws CONTINUE; any other code ends the PUT early and is
			// returned.
			if (last || code != CONTINUE) {
				return code;
			}
			p = packet();
		}
	}

	/** Sends GET again while the phone answers CONTINUE, collecting the body. */
	public Reply get(String name, String type) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] reply = request(0x83, nameAndType(name, type));
		while (true) {
			// Walks the headers by the same length rule as the phone's readHeaders, keeping only
			// body bytes.
			for (int pos = 3; pos < reply.length;) {
				int id = reply[pos] & 0xFF;
				int len = (id & 0xC0) == 0x80 ? 2 : (id & 0xC0) == 0xC0 ? 5 : u16(reply, pos + 1);
				if (id == 0x48 || id == 0x49) {
					body.write(reply, pos + 3, len - 3);
				}
				pos += len;
			}
			if ((reply[0] & 0xFF) != CONTINUE) {
				return new Reply(reply[0] & 0xFF, body.toByteArray());
			}
			// An empty final GET asks the phone for the next part.
			reply = request(0x83, packet());
		}
	}

	public int disconnect() throws IOException {
		return request(0x81, packet())[0] & 0xFF;
	}

	public void sendPlain(byte[] plainPacket) throws IOException {
		ByteArrayOutputStream p = packet(SERVICE.length >> 8, SERVICE.length);
		p.write(SERVICE);
		p.write(plainPacket);
		write(0x55, p);
	}

	/** The plain packet of the next frame, which must be a 0x55 frame. */
	public byte[] readPlain(long timeoutMs) throws IOException {
		byte[] frame = readFrame(timeoutMs);
		if (frame[0] != 0x55) {
			throw new IOException("not a plain frame: " + Integer.toHexString(frame[0] & 0xFF));
		}
		// Skips opcode, length and the length-prefixed name.
		return Arrays.copyOfRange(frame, 5 + u16(frame, 3), frame.length);
	}

	/** cmd, seq, u16 length, more 0, ack 0, u16 status 0, func, op, data, CRC16, big-endian. */
	public static byte[] plainPacket(int cmd, int seq, int func, int op, byte... data) {
		// Ten header bytes, the data, then two CRC bytes, so a packet with no data is 12 bytes
		// long; bytes 4-7 stay zero.
		int length = 10 + data.length + 2;
		byte[] p = new byte[length];
		p[0] = (byte) cmd;
		p[1] = (byte) seq;
		p[2] = (byte) (length >> 8);
		p[3] = (byte) length;
		p[8] = (byte) func;
		p[9] = (byte) op;
		System.arraycopy(data, 0, p, 10, data.length);
		// The CRC covers every byte but its own two.
		int crc = crc16(p, length - 2);
		p[length - 2] = (byte) (crc >> 8);
		p[length - 1] = (byte) crc;
		return p;
	}

	/** CRC-16 with polynomial 0x1021, initial value 0, most significant bit first. */
	public static int crc16(byte[] b, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			crc ^= (b[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}

	public static int u16(byte[] b, int i) {
		return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
	}

	@Override
	public void close() throws IOException {
		// The channel is null when no phone was ever accepted.
		if (channel != null) {
			channel.close();
		}
		server.close();
		Files.deleteIfExists(path);
	}

	private byte[] request(int opcode, ByteArrayOutputStream p) throws IOException {
		write(opcode, p);
		return readFrame(TIMEOUT);
	}

	private void write(int opcode, ByteArrayOutputStream p) throws IOException {
		byte[] b = p.toByteArray();
		b[0] = (byte) opcode;
		b[1] = (byte) (b.length >> 8);
		b[2] = (byte) b.length;
		// A non-blocking write may take only part of the buffer, so it repeats until all of it is
		// written.
		for (ByteBuffer buf = ByteBuffer.wrap(b); buf.hasRemaining();) {
			channel.write(buf);
		}
	}

	/** A packet with room for its opcode and length, then the given bytes. */
	private static ByteArrayOutputStream packet(int... bytes) {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(0);
		p.write(0);
		p.write(0);
		for (int b : bytes) {
			p.write(b);
		}
		return p;
	}

	private static ByteArrayOutputStream nameAndType(String name, String type) {
		ByteArrayOutputStream p = packet();
		header(p, 0x01, (name + "\0").getBytes(StandardCharsets.UTF_16BE));
		header(p, 0x42, (type + "\0").getBytes(StandardCharsets.US_ASCII));
		return p;
	}

	private static void header(ByteArrayOutputStream p, int id, byte[] value) {
		p.write(id);
		p.write((value.length + 3) >> 8);
		p.write(value.length + 3);
		p.write(value, 0, value.length);
	}

	private void fill(ByteBuffer buf, long end) throws IOException {
		while (buf.hasRemaining()) {
			// read returns -1 once the phone closes its end; 0 only means that nothing has arrived
			// yet.
			if (channel.read(buf) < 0) {
				throw new EOFException("the phone closed the socket");
			}
			if (buf.hasRemaining()) {
				waitUntil(end);
			}
		}
	}

	private static void waitUntil(long end) throws IOException {
		if (System.currentTimeMillis() > end) {
			throw new SocketTimeoutException("no answer from the phone");
		}
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
