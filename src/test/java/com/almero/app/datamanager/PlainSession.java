package com.almero.app.datamanager;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

	/** The messages of an SMS box as plain 0b/2A lists them, each as its first number and text, sorted. */
	protected List<String> messages(int box) throws IOException {
		byte[] list = ask(0x0b, 0x2A, bytes(1, (byte) box, 0, 20));
		List<String> messages = new ArrayList<>();
		for (int at = 2, count = 0; count < PcSide.u16(list, 0); count++) {
			int textAt = at + 19 + 48 * (list[at + 18] + 1);
			int length = PcSide.u16(list, textAt);
			messages.add(new String(list, at + 19, 48, StandardCharsets.US_ASCII).trim() + ":" + new String(list, textAt + 2, length, StandardCharsets.US_ASCII));
			at = textAt + 2 + length;
		}
		Collections.sort(messages);
		return messages;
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
