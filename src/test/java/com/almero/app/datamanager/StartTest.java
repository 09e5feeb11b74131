/*
 * Checks what a freshly started session offers. It looks at the hello frame and the connected
 * notification, and at the phoneinfo and account objects fetched with the sync type. It also
 * checks that the same request is refused without that type, and that device info and flow control
 * requests get plain replies.
 */
package com.almero.app.datamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemProperties;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class StartTest extends StartedSession {

	@Test
	public void startSendsHelloAndShowsConnected() {
		// The hello frame is compared in three parts: a fixed five-byte head, the 20 ASCII
		// characters at offsets 5 to 24, and three bytes at offsets 25 to 27.
		byte[] head = new byte[] { 0x55, 0x00, 0x27, 0x00, 0x14 };
		assertArrayEquals(head, Arrays.copyOf(hello, 5));
		assertEquals("datamanager_protocol", new String(hello, 5, 20, StandardCharsets.US_ASCII));
		assertArrayEquals(new byte[] { 0x53, 0x00, 0x0E }, Arrays.copyOfRange(hello, 25, 28));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void phoneInfoFollowsTheDeviceSettings() throws Exception {
		SystemProperties.set("persist.almero.sim_operator", "K");
		assertEquals(0xA0, pc.connect());
		String info = pc.get("phoneinfo", SYNC).text();
		// The property is reset right after the fetch, before the asserts, so a failed assert does
		// not leave it set.
		SystemProperties.set("persist.almero.sim_operator", "");
		assertTrue(info, info.startsWith("BEGIN:phoneinfo\r\n"));
		assertTrue(info, info.contains("MAX_SMS_PACKET:140\r\n"));
		assertTrue(info, info.contains("SMS_STRING_TYPE:1\r\n"));
		assertTrue(info, info.endsWith("END:phoneinfo\r\n"));
	}

	@Test
	public void accountListsTheContactsAccounts() throws Exception {
		pc.connect();
		assertEquals("BEGIN:account\r\nCOUNT:1\r\nACCOUNT:Phone;com.almero.phone\r\nEND:account\r\n", pc.get("account", SYNC).text());
	}

	@Test
	public void requestWithoutSyncTypeIsRefused() throws Exception {
		pc.connect();
		assertEquals(0xD3, pc.get("phoneinfo", "text/plain").code());
	}

	@Test
	public void deviceInfoAndFlowControlAnswerInPlainFrames() throws Exception {
		// Function 0x01 is sent with 0x10 and function 0x00 with 0x00, yet both replies carry 0x01
		// and 0x10 at bytes 8 and 9.
		for (int func : new int[] { 0x01, 0x00 }) {
			pc.sendPlain(PcSide.plainPacket(0x53, 1, func, func == 0x01 ? 0x10 : 0x00));
			byte[] reply = pc.readPlain(PcSide.TIMEOUT);
			// The 16-bit field at offset 2 holds the whole reply length, and the last two bytes
			// hold the CRC16 of every byte before them.
			assertEquals(reply.length, PcSide.u16(reply, 2));
			assertEquals(0x01, reply[8]);
			assertEquals(0x10, reply[9]);
			assertEquals(PcSide.crc16(reply, reply.length - 2), PcSide.u16(reply, reply.length - 2));
			// item count 0, status 0, protocol 4.0, then the S/W version
			assertArrayEquals(new byte[] { 0, 0, 0, 0, 4, 0 }, Arrays.copyOfRange(reply, 10, 16));
		}
	}
}
