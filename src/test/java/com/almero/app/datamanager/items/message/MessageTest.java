package com.almero.app.datamanager.items.message;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.almero.app.datamanager.HostLauncher;
import com.almero.app.datamanager.PlainSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class MessageTest extends PlainSession {

	/** A message in the SMS store: type 1 received, 2 sent. */
	private static long sms(int type, long date, String body) {
		ContentValues values = new ContentValues();
		values.put("address", "0101234");
		values.put("date", date);
		values.put("type", type);
		values.put("body", body);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), values));
	}

	private static byte[] number(String number) {
		// The number is ASCII, zero-padded or cut to 48 bytes.
		return Arrays.copyOf(number.getBytes(StandardCharsets.US_ASCII), 48);
	}

	@Test
	public void messageBoxesAreCountedListedInPartsAndDeleted() throws Exception {
		// Twelve messages are received one minute apart and one is sent, so the boxes count 12
		// (0x0c) and 1.
		long oldest = sms(1, 1349085600000L, "in 0");
		for (int i = 1; i < 12; i++) {
			sms(1, 1349085600000L + i * 60000, "in " + i);
		}
		sms(2, 1349085600000L, "out");
		assertEquals("00000000000c", hex(ask(0x0b, 0x20, (byte) 1)));
		assertEquals("000000000001", hex(ask(0x0b, 0x20, (byte) 2)));
		assertEquals(4, ask(0x0b, 0x21, (byte) 1)[4]);
		assertEquals(6, ask(0x0b, 0x21, (byte) 2)[4]);

		// Ten messages fill a reply, newest first; the ACK brings the rest.
		byte[] list = ask(0x0b, 0x2A, bytes(1, (byte) 1, 0, 20));
		assertEquals("11", flags());
		assertEquals(10, list[1]);
		// The first message in the reply is the newest, "in 11", with its text at byte 71.
		assertEquals("in 11", new String(list, 71, 5, StandardCharsets.US_ASCII));
		list = ack(1, 1, 0x0b, 0x2A);
		assertEquals("00", flags());
		assertEquals(2, list[1]);
		assertEquals("in 0", new String(list, list.length - 4, 4, StandardCharsets.US_ASCII));
		// An ACK past the end is answered with no messages.
		assertEquals("0000", hex(ack(1, 1, 0x0b, 0x2A)));

		// Deleting the oldest message by its id lowers the received count to 11 (0x0b).
		assertEquals("00010000", hex(ask(0x0b, 0x24, bytes(1, (byte) 1, (int) oldest, 0))));
		assertEquals("00000000000b", hex(ask(0x0b, 0x20, (byte) 1)));
		// The text's length counts the EUC-KR bytes that carry it.
		sms(2, 1349085660000L, "\uC548\uB155");
		// The two-character text takes four EUC-KR bytes, so its length field reads 0004.
		assertEquals("0004" + "bec8b3e7", hex(Arrays.copyOfRange(ask(0x0b, 0x2A, bytes(1, (byte) 2, 0, 20)), 117, 123)));
	}

	@Test
	public void sendSmsAsksTheMessagingApp() throws Exception {
		// One text sent to two recipients makes two sent messages, one per number, so the sent box
		// counts 2.
		byte[] sms = bytes(1, 0, new byte[4], number("0109999"), 5, "Hello", (byte) 2, number("0101111"), number("0102222"));
		assertEquals("00010000", hex(ask(0x0b, 0x29, sms)));
		HostLauncher.pump();
		assertEquals("000000000002", hex(ask(0x0b, 0x20, (byte) 2)));
		assertEquals(List.of("0101111:Hello", "0102222:Hello"), messages(2));
	}
}
