package com.almero.app.datamanager;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.obex.Util;
import com.almero.app.datamanager.util.DataManagerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Starts the program through the host launcher with the PC side listening on the usbio socket,
 * reads the hello frame, and ends the session after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedSession {
	protected static final String SYNC = "x-obex/application/sync";
	protected PcSide pc;
	protected byte[] hello;

	@Before
	public void startSession() throws IOException {
		Util.DestroyContactManageHelper();
		pc = new PcSide(System.getenv("USBIO_DEVICE"));
		HostLauncher.start();
		pc.accept(PcSide.TIMEOUT);
		hello = pc.readFrame(PcSide.TIMEOUT);
	}

	@After
	public void endSession() throws Exception {
		if (DataManagerUtil.getContext() != null) {
			Communicator.getCommunicator().closeInternal();
		}
		pumpWhile(() -> true, 5000);
		pc.close();
	}

	/** Pumps the platform while the session runs and the condition holds, at most timeoutMs. */
	protected static boolean pumpWhile(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (HostLauncher.pump() && condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
		}
		return true;
	}
}
