package com.almero.app.datamanager;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A started session that sends plain packets and reads their replies, as the PC does. */
public abstract class PlainSession extends StartedSession {
	/** The whole plain packet of the last reply. */
	protected byte[] reply;
	private int seq;

	/** Sends func/op with the data; the reply's data, between its header and CRC. */
	protected byte[] ask(int func, int op, byte... data) throws IOException {
		pc.sendPlain(PcSide.plainPacket(0x53, ++seq, func, op, data));
		return read(func, op);
	}

	/** An ACK with the given more and ack flags: the reply continues the request func/op. */
	protected byte[] ack(int more, int ack, int func, int op) throws IOException {
		byte[] p = PcSide.plainPacket(0x53, ++seq, 0x00, 0x06);
		p[4] = (byte) more;
		p[5] = (byte) ack;
		int crc = PcSide.crc16(p, p.length - 2);
		p[p.length - 2] = (byte) (crc >> 8);
		p[p.length - 1] = (byte) crc;
		pc.sendPlain(p);
		return read(func, op);
	}

	/** The data of the next reply, which answers func/op. */
	protected byte[] read(int func, int op) throws IOException {
		reply = pc.readPlain(PcSide.TIMEOUT);
		assertEquals(reply.length, PcSide.u16(reply, 2));
		assertEquals(func << 8 | op, PcSide.u16(reply, 8));
		return Arrays.copyOfRange(reply, 10, reply.length - 2);
	}

	/** The more and ack flags of the last reply, as "00", "01", "10" or "11". */
	protected String flags() {
		return "" + reply[4] + reply[5];
	}

	/** Integers as u16, bytes as one byte, strings as ASCII, byte arrays as they are. */
	protected static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof Integer i) {
				out.write(i >> 8);
				out.write(i);
			} else if (part instanceof Byte b) {
				out.write(b);
			} else {
				out.writeBytes(part instanceof String s ? s.getBytes(StandardCharsets.US_ASCII) : (byte[]) part);
			}
		}
		return out.toByteArray();
	}

	protected static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
