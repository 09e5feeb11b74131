package com.almero.app.datamanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.IMountService;

import com.almero.app.datamanager.util.MemoryStatus;
import com.almero.notepad.NotePadProvider;
import com.almero.provider.skycontacts.impl.SkyContactsProvider;
import com.android.mms.SendSmsService;
import com.android.providers.calendar.stub.CalendarProvider;
import com.android.providers.media.MediaProvider;
import com.android.providers.telephony.SmsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

/**
 * The host launcher: plays the phone's platform under Robolectric. It registers the stand-in
 * providers, launches DataManagerActivity as the PC bridge does, creates the services that the
 * app starts, destroys those that it stops, and pumps the main looper until the session closes
 * or -Dhost.seconds (default 600) have passed. Run it with the README's start command; tests
 * start the program through start() and pump().
 */
@RunWith(RobolectricTestRunner.class)
public class HostLauncher {

	private static final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private static int startedSeen;
	private static ActivityController<DataManagerActivity> activity;

	/** The stand-in providers and messaging app as the phone has them installed, and its mounted storage. */
	public static void registerProviders() {
		Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarProvider.AUTHORITY);
		for (String authority : SkyContactsProvider.AUTHORITIES) {
			Robolectric.buildContentProvider(SkyContactsProvider.class).create(authority);
		}
		Robolectric.buildContentProvider(SmsProvider.class).create("sms");
		Robolectric.buildContentProvider(NotePadProvider.class).create("com.almero.app.NotePad");
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaProvider.AUTHORITY);
		ComponentName mms = new ComponentName("com.android.mms", SendSmsService.class.getName());
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addServiceIfNotPresent(mms);
		packages.addIntentFilterForService(mms, new IntentFilter("com.almero.app.datamanager.SEND_SMS"));
		File sd = new File(MemoryStatus.getExternalMemory2RootDir());
		sd.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
		for (File root : new File[] { Environment.getDataDirectory(), Environment.getExternalStorageDirectory(), sd }) {
			ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
		}
		// the media scanner: scans the path asked for, then reports it done
		IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.addDataScheme("file");
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MediaProvider.scan(context, new File(intent.getData().getPath()));
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, intent.getData()));
			}
		}, scan);
		// the mount service, switched off; each switch shares or mounts the storage
		IMountService.Stub.setListener(null);
		((IMountService.Stub) IMountService.Stub.asInterface(null)).setUsbMassStorageEnabled(false);
		IMountService.Stub.setListener(enabled -> new Handler(Looper.getMainLooper()).post(() -> shareStorage(enabled)));
	}

	/** The storage handed to the PC by USB mass storage, or mounted again; each root is reported by its broadcast. */
	private static void shareStorage(boolean shared) {
		String state = shared ? Environment.MEDIA_SHARED : Environment.MEDIA_MOUNTED;
		File sd = new File(MemoryStatus.getExternalMemory2RootDir());
		ShadowEnvironment.setExternalStorageState(state);
		ShadowEnvironment.setExternalStorageState(sd, state);
		for (File root : new File[] { Environment.getExternalStorageDirectory(), sd }) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(shared ? Intent.ACTION_MEDIA_SHARED : Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
		}
	}

	/** Launches the activity with the PC bridge's intent and creates the services it starts. */
	public static ActivityController<DataManagerActivity> start() {
		services.clear();
		startedSeen = 0;
		registerProviders();
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("DunService", "From Port-Bridge");
		activity = Robolectric.buildActivity(DataManagerActivity.class, intent).setup();
		pump();
		return activity;
	}

	/**
	 * One round of the platform: services started by the app are created, stopped ones are
	 * destroyed, and the main looper runs what is due. False once the session has closed.
	 */
	public static boolean pump() {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> started = shadowOf(app).getAllStartedServices();
		for (; startedSeen < started.size(); startedSeen++) {
			Intent intent = started.get(startedSeen);
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info != null && find(info.serviceInfo.name) == null) {
				services.add(Robolectric.buildService(serviceClass(info.serviceInfo.name), intent).create().startCommand(0, 1));
			}
		}
		for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null;) {
			ResolveInfo info = app.getPackageManager().resolveService(stopped, 0);
			ServiceController<? extends Service> service = info == null ? null : find(info.serviceInfo.name);
			if (service != null) {
				service.destroy();
				services.remove(service);
			}
		}
		for (ServiceController<? extends Service> service : new ArrayList<>(services)) {
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				services.remove(service);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return !services.isEmpty() || !activity.get().isFinishing();
	}

	private static ServiceController<? extends Service> find(String name) {
		for (ServiceController<? extends Service> service : services) {
			if (service.get().getClass().getName().equals(name)) {
				return service;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void run() throws InterruptedException {
		long end = System.currentTimeMillis() + Long.getLong("host.seconds", 600) * 1000;
		start();
		while (pump() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}
}
