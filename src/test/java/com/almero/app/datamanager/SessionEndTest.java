/*
 * Checks each way a started session can end, and what both the phone and the PC see afterwards.
 * The triggers are a screen that stays off at start, the disconnect dialog, a missing service, USB
 * state broadcasts, shutdown, settings changes and a stopped service. Each test begins from the
 * session StartedSession launched with adb_enabled set, and drives the platform through
 * broadcasts, settings writes or dialog clicks. assertEnded then pumps HostLauncher until the
 * session stops and checks that notification 1 is gone, that the observers and the USB receiver
 * are unregistered, and that the PC reads the expected abort frames and then end of stream.
 * restart() lets one test try several triggers, each on a fresh session and socket.
 */
package com.almero.app.datamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.pi2.R;
import com.almero.app.datamanager.ui.DataManagerUsbReceiver;
import com.almero.app.datamanager.ui.DlgActivityNotification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** S2-S8: the ends of a session, as the platform drives them, seen on the phone and on the PC. */
public class SessionEndTest extends StartedSession {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone connected over USB has adb_enabled set; the settings observer compares against it. */
	@Override
	@Before
	public void startSession() throws IOException {
		// Written before super.startSession() so that it already holds 1 when the session starts;
		// s7 later writes 0 to end the session.
		Settings.Global.putInt(app().getContentResolver(), "adb_enabled", 1);
		super.startSession();
	}

	/**
	 * endSession closes the communicator, pumps for up to 5 s and closes the PC side; startSession
	 * then writes adb_enabled and launches again, so the next trigger hits a new session.
	 */
	private void restart() throws Exception {
		endSession();
		startSession();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms and pumps HostLauncher on each round; it fails with "timed out" once
		// 5000 ms pass. The condition is tested before the first pump, so a condition that already
		// holds returns at once.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			HostLauncher.pump();
		}
	}

	private static boolean connectedShown() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is the one StartTest finds right after the session starts, so its absence
		// means the connected state was dropped.
		return shadowOf(nm).getNotification(1) != null;
	}

	/** The service stopped and the activity finished; the PC reads the aborts, then the closed socket. */
	private void assertEnded(int aborts) throws Exception {
		// pump() returns true while the session runs, so this waits up to 5 s for the service and
		// activity to stop.
		await(() -> !HostLauncher.pump());
		assertFalse(connectedShown());
		assertReleased();
		for (int i = 0; i < aborts; i++) {
			byte[] frame = pc.readFrame(PcSide.TIMEOUT);
			// Only the first five bytes of each abort frame are compared; the length check covers
			// the rest.
			assertArrayEquals(new byte[] { 0x55, 0x00, 0x19, 0x00, 0x14 }, Arrays.copyOf(frame, 5));
			assertEquals(25, frame.length);
		}
		assertClosed();
	}

	private void assertClosed() throws IOException {
		// The socket counts as closed only when the read throws EOFException; a frame read instead
		// fails the test, and any other IOException propagates.
		try {
			pc.readFrame(PcSide.TIMEOUT);
			fail("the socket is still open");
		} catch (EOFException e) {
		}
	}

	private static DlgActivityNotification openDialogActivity() {
		// setup() runs create, start and resume, so the activity's dialog is already showing when
		// this returns.
		return Robolectric.buildActivity(DlgActivityNotification.class).setup().get();
	}

	private static AlertDialog dialog() {
		// Always the most recently shown dialog, so after a second dialog activity opens it refers
		// to the new one.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A tap on a dialog button; the dialog handles it on the main looper. */
	private static void click(int which) {
		dialog().getButton(which).performClick();
		HostLauncher.pump();
	}

	@Test
	public void s2ScreenStaysOffShowsFailDialogWhoseButtonCloses() throws Exception {
		// The screen is made non-interactive before the restart, so the new session starts with
		// the screen off and shows the fail dialog; its button ends the session without any abort
		// frame.
		shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		restart();
		assertTrue(dialog().isShowing());
		assertEquals(app().getString(R.string.dialog_message_dm_connection_fail), shadowOf(dialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEnded(0);
	}

	@Test
	public void s3YesAbortsAndCloses750msLater() throws Exception {
		DlgActivityNotification activity = openDialogActivity();
		assertEquals(app().getString(R.string.dialog_message_disconnect), shadowOf(dialog()).getMessage());
		long clicked = System.currentTimeMillis();
		click(AlertDialog.BUTTON_POSITIVE);
		// The activity finishes at once, but the connection, shown by the notification, lasts
		// until the timer fires.
		assertTrue(activity.isFinishing());
		assertTrue(connectedShown());
		// the abort now, and another from the timer just before it closes
		assertEnded(2);
		assertTrue(System.currentTimeMillis() - clicked >= 700);
	}

	@Test
	public void s3NoBackAndASecondDialogCloseOnlyTheDialog() throws Exception {
		// The dialog is dismissed three ways: the negative button, the back key, and a second
		// dialog activity that finishes the first and hides its dialog.
		DlgActivityNotification first = openDialogActivity();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		first = openDialogActivity();
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(first.isFinishing());
		first = openDialogActivity();
		AlertDialog firstDialog = dialog();
		openDialogActivity();
		assertTrue(first.isFinishing());
		assertFalse(firstDialog.isShowing());
		assertTrue(dialog().isShowing());
		// Waiting 900 ms, longer than the 750 ms close delay of the Yes path, shows that no close
		// was scheduled; the session still pumps and a device info request is still answered.
		Thread.sleep(900);
		assertTrue(HostLauncher.pump());
		assertTrue(connectedShown());
		pc.sendPlain(PcSide.plainPacket(0x53, 1, 0x01, 0x10));
		assertEquals(0x10, pc.readPlain(PcSide.TIMEOUT)[9]);
	}

	@Test
	public void s4WithoutServiceTheFailDialogAbortsAndCloses() throws Exception {
		// The session is closed first, so the launcher-opened activity and the dialog run with no
		// service, and the dialog shows the abort-connection message.
		Communicator.getCommunicator().closeInternal();
		assertEnded(0);
		// the app opened from the launcher, then the dialog activity
		DataManagerActivity launched = Robolectric.buildActivity(DataManagerActivity.class).setup().get();
		DlgActivityNotification activity = openDialogActivity();
		assertEquals(app().getString(R.string.dialog_message_dm_abort_connection), shadowOf(dialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertFalse(launched.isFinishing());
		await(launched::isFinishing);
	}

	/**
	 * The first call in s5 uses connected, "mtp,adb" and no rndis, and the session survives it;
	 * each later call changes one of those values and ends the session.
	 */
	private static void usbState(boolean connected, String config, boolean rndis) {
		SystemProperties.set("persist.almero.usb.pc_mode", "mtp");
		SystemProperties.set("persist.sys.usb.config", config);
		app().sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", connected).putExtra("rndis", rndis));
	}

	@Test
	public void s5UsbStateEndsTheSessionOutsidePcMode() throws Exception {
		usbState(true, "mtp,adb", false);
		HostLauncher.pump();
		Thread.sleep(300);
		assertTrue(HostLauncher.pump());
		assertTrue(connectedShown());
		usbState(false, "mtp,adb", false);
		assertEnded(0);
		restart();
		usbState(true, "mass_storage,adb", false);
		assertEnded(0);
		restart();
		usbState(true, "mtp,adb", true);
		assertEnded(0);
	}

	@Test
	public void s6ShutdownAbortsThenCloses() throws Exception {
		// A shutdown sends one abort frame before the socket closes.
		app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		assertEnded(1);
	}

	@Test
	public void s7AdbToggleClosesAndDataSyncOffFinishesFota() throws Exception {
		// Turning adb off ends the session with no abort frame. With the fota property set,
		// turning datasync_on off ends it with one abort frame.
		Settings.Global.putInt(app().getContentResolver(), "adb_enabled", 0);
		assertEnded(0);
		restart();
		SystemProperties.set("persist.almero.fota", "true");
		Settings.Secure.putInt(app().getContentResolver(), "datasync_on", 0);
		assertEnded(1);
	}

	@Test
	public void s8ServiceDestroyedStopsServerReleasesAllAndDropsTheNotification() throws Exception {
		// Stopping the service by its action closes the socket without any abort frame, so the
		// first read already hits end of stream.
		app().stopService(new Intent("com.almero.app.datamanager.ioservice").setPackage(app().getPackageName()));
		HostLauncher.pump();
		assertClosed();
		assertReleased();
		assertFalse(connectedShown());
	}

	/** The settings observer and the USB receiver are unregistered. */
	private static void assertReleased() {
		// Both the Global and the Secure observer lists must be empty, since s7 ends sessions
		// through a setting in each table.
		assertTrue(shadowOf(app().getContentResolver()).getContentObservers(Settings.Global.CONTENT_URI).isEmpty());
		assertTrue(shadowOf(app().getContentResolver()).getContentObservers(Settings.Secure.CONTENT_URI).isEmpty());
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
			assertFalse(w.broadcastReceiver instanceof DataManagerUsbReceiver);
		}
	}
}
