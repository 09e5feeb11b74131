package com.almero.app.datamanager.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * The util service that SyncManager starts: it hears the platform report a media scan done, or the
 * storage shared with the PC or mounted again, and sends the reply that a transfer end or a USB
 * mass storage switch holds.
 */
public class DataManagerUtilService extends Service {
	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DataManagerUtil.writeLog("DataManagerUtilService action - " + action);
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)
					|| (Intent.ACTION_MEDIA_SHARED.equals(action) && DataManagerUtil.getUmsFlag())
					|| (Intent.ACTION_MEDIA_MOUNTED.equals(action) && !DataManagerUtil.getUmsFlag())) {
				DataManagerUtil.sendFileTransferStatus();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		registerReceiver(mMediaReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mMediaReceiver);
		super.onDestroy();
	}
}
