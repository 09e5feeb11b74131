/*
 * Checks the plain packet protocol at byte level. ask sends a command pair and returns the reply
 * bytes, which hex renders, while sendPlain, readPlain and readFrame give raw access with
 * timeouts. The tests cover three cases: the password check, held back while a secure keyguard is
 * locked; the resending of a saved reply; and the 0x00 0x02 command closing the connection.
 */
package com.almero.app.datamanager.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;

import com.almero.app.datamanager.PcSide;
import com.almero.app.datamanager.PlainSession;
import com.almero.app.datamanager.util.DataManagerUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.io.EOFException;
import java.net.SocketTimeoutException;

public class PlainProtocolTest extends PlainSession {

	@Test
	public void passwordCheckIsAnsweredAtOnceWithoutSecureLock() throws Exception {
		assertEquals("00000000", hex(ask(0x01, 0x12)));
	}

	@Test
	public void passwordCheckIsAnsweredOnceThePhoneIsUnlocked() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
		keyguard.setIsKeyguardSecure(true);
		keyguard.setKeyguardLocked(true);
		pc.sendPlain(PcSide.plainPacket(0x53, 1, 0x01, 0x12));
		assertTrue(pumpWhile(() -> DataManagerUtil.getPacketSender() == null, 5000));
		// While the keyguard stays locked, nothing arrives within 200 ms.
		assertThrows(SocketTimeoutException.class, () -> pc.readPlain(200));
		keyguard.setKeyguardLocked(false);
		// After the unlock and the ACTION_USER_PRESENT broadcast, the held answer is sent.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		pumpWhile(() -> DataManagerUtil.getPacketSender() != null, 5000);
		assertEquals("00000000", hex(read(0x01, 0x12)));
		assertEquals(2, reply[1]);
	}

	@Test
	public void retransmissionRepeatsTheReplyAndAbortClosesTheSession() throws Exception {
		// A packet shorter than its header is dropped.
		pc.sendPlain(new byte[] { 0x53, 1, 0, 4 });
		assertEquals("00010000000132", hex(ask(0x24, 0x23, bytes(1, 1, "0", 4, "Work", 0))));
		byte[] insert = reply;
		// Command 0x24 0x90 is answered with the saved insert reply, byte for byte.
		pc.sendPlain(PcSide.plainPacket(0x53, 2, 0x24, 0x90));
		assertArrayEquals(insert, pc.readPlain(PcSide.TIMEOUT));
		assertEquals(2, ask(0x24, 0x20)[5]);

		assertEquals("0005", hex(ask(0x00, 0x02)));
		assertTrue(pumpWhile(() -> true, 5000));
		// After the 0x00 0x02 exchange the connection has closed, so reading a frame hits end of
		// stream.
		assertThrows(EOFException.class, () -> pc.readFrame(PcSide.TIMEOUT));
	}
}
