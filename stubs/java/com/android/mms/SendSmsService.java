/*
 * Stand-in for the phone's messaging app (package com.android.mms), which takes the intent
 * com.almero.app.datamanager.SEND_SMS that the app starts. Nothing is sent anywhere: for each number
 * in "dests" it files the "body" as a sent message (type 2) in the SMS store content://sms, as the
 * messaging app does once it has sent it. The host part registers it as the phone has it installed.
 */
package com.android.mms;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

public class SendSmsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		for (String dest : intent.getStringArrayExtra("dests")) {
			ContentValues values = new ContentValues();
			values.put("address", dest.trim());
			values.put("body", intent.getStringExtra("body"));
			values.put("date", System.currentTimeMillis());
			values.put("type", 2);
			getContentResolver().insert(Uri.parse("content://sms"), values);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
