/*
 * An activity that opens the data manager screen and shows its connection status. onCreate asks
 * isFirstActivity whether a DataManagerActivity is already stored in DataManagerUtil. If none is
 * stored, it stores this one, and when the "DunService" extra is "From Port-Bridge" it also starts
 * the io service. In both branches, a non-null DataManagerUtil context leads to
 * DataManagerActivityUI. That method either posts an ongoing notification or shows a blocking
 * failure dialog, then sets the layout. The activity registers itself as the NotificationListener
 * so finishNotification can later finish it and clear its notifications.
 */
package com.almero.app.datamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.pi2.R;
import com.almero.app.datamanager.ui.DlgActivityNotification;
import com.almero.app.datamanager.ui.NotificationListener;
import com.almero.app.datamanager.util.DataManagerUtil;

public class DataManagerActivity extends Activity implements NotificationListener {

	/**
	 * Set only by showNotificationBar, so it stays null when turnOnLight fails and
	 * finishNotification then has nothing to cancel.
	 */
	private NotificationManager _notificationManager = null;

	//////////////////////////////////////////////////////////////////////////////////
	// Activity Interface
	//////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DataManagerUtil.testHeapCheck();
		String extra = getIntent().getStringExtra("DunService"); 
		Log.d ("DM-DEBUG","ConnectActivity completed="+ extra);
		// isFirstActivity also stores this activity when none is stored, so it must run before the
		// branch below.
		boolean firstActivity = isFirstActivity();
		DataManagerUtil.writeLog("firstActivity is " + firstActivity);
		if (firstActivity && extra != null && extra.equals("From Port-Bridge")){
			DataManagerUtil.writeLog("startService(new Intent(com.almero.app.datamanager.ioservice))");
			// setPackage makes the action intent explicit to this app's package, so only this
			// app's service can match it.
			startService(new Intent("com.almero.app.datamanager.ioservice").setPackage(getPackageName()));

			if (DataManagerUtil.getContext() !=null){
				DataManagerUtil.writeLog("DM Context is not null");
				DataManagerUtil.writeLog("DataManagerActivityUI was called");
				DataManagerActivityUI();
			}

			// Registered in both branches, so finishNotification can reach whichever instance was
			// created last.
			DataManagerUtil.setNotificationListener(this);


		} else
		{ 
			if (DataManagerUtil.getContext() !=null){
				DataManagerActivityUI();
			}
			DataManagerUtil.setNotificationListener(this);
			Log.e("DM-DEBUG", "DataManagerActivity onCreate false");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Setting the content view again reloads the layout for the new configuration and replaces
		// the current view tree.
		initUi();
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Initiate Activity
	//////////////////////////////////////////////////////////////////////////////////

	public void DataManagerActivityUI()
	{
		DataManagerUtil.writeLog("turnOnLight");
		// The result of turnOnLight picks between the notification and the failure dialog; initUi
		// runs afterwards in both cases.
		if (DataManagerUtil.turnOnLight()) {

			showNotificationBar();

		} 
		else {

			failAlertDialog();

		}
		DataManagerUtil.writeLog("initUi");
		initUi();

	}

	private void failAlertDialog() {

		// Every value returned by getDialogStyle, 1 or otherwise, leads to failAlertDialogDefault.
		switch (DataManagerUtil.getDialogStyle())
		{
		case 1:
			failAlertDialogDefault();
			break;
		default:
			failAlertDialogDefault();
			break;
		}
	}

	private void failAlertDialogDefault() {

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		// The dialog cannot be cancelled, so the positive button is its only exit. That button
		// calls closeInternal on the shared Communicator, which for DmProtocolDeliver drops the
		// stream and calls DataManagerUtil.finishDataManager.
		dlgAlert.setTitle(R.string.dialog_title_check_connectivity)
		.setMessage(R.string.dialog_message_dm_connection_fail)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_bt_positive, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Communicator dmProtocol = Communicator.getCommunicator();
				dmProtocol.closeInternal();
			}
		});

		Dialog d = dlgAlert.create();
		d.show();
		Log.e("DM-DEBUG", "DataManagerActivity failAlertDialog show");
	}

	//////////////////////////////////////////////////////////////////////////////////
	// UI Initializing
	//////////////////////////////////////////////////////////////////////////////////

	private boolean isFirstActivity() {

		// Returns true and stores this activity when DataManagerUtil holds no activity, or holds
		// one of another type; otherwise it returns false and leaves the stored one in place.
		Activity activity = DataManagerUtil.getActivity();

		if (activity != null) {
			try {
				// The cast only tests the type; a ClassCastException makes a stored activity of
				// another type count as absent.
				Object o = (DataManagerActivity) activity;
			} catch (ClassCastException e) {
				// a stored activity of another type does not count
				activity = null;
			}
		}

		if (activity == null) {
			DataManagerUtil.setActivity(this);
			return true;
		}

		Log.d ("DM-DEBUG","initUi context/activity is not null");
		return false;

	}

	private void initUi() 
	{
		setContentView(R.layout.activity_usb_dm);
		getActionBar().setTitle(R.string.title_app_name);
	}

	private void showNotificationBar() {

		_notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		String strNotificationConnect = getString(R.string.notification_dm_connect);
		// The ticker shows the connect string, while the expanded view uses the connected string
		// as title and the disconnect string as text.
		Notification n = new Notification(R.drawable.dataconnection_multi, strNotificationConnect, System.currentTimeMillis());
		Context context = getApplicationContext();
		String strNotificationDisconnect = getString(R.string.notification_dm_disconnect);
		String strNotificationConnected = getString(R.string.notification_dm_connected);
		Intent notificationIntent = new Intent(this, DlgActivityNotification.class);

		// SINGLE_TOP reuses DlgActivityNotification when it is already at the top instead of
		// stacking another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// An ongoing notification cannot be swiped away; it goes only through cancelAll in
		// finishNotification.
		n.flags = Notification.FLAG_ONGOING_EVENT;
		n.setLatestEventInfo(context, strNotificationConnected, strNotificationDisconnect, contentIntent);

		// Id 1 is fixed, so a repeated call replaces the earlier notification instead of adding
		// one.
		_notificationManager.notify(1, n);
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Activity Life Cycle
	//////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onDestroy() {
		Log.d("DM-DEBUG", "Datamanager Activity onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		DataManagerUtil.writeLog("Datamanager Activity pause");

		super.onPause();

	}

	@Override
	protected void onResume() {
		DataManagerUtil.writeLog("Datamanager Activity resume");

		super.onResume();

	}

	@Override
	protected void onStop() {
		DataManagerUtil.writeLog("Datamanager Activity stop");

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DataManagerUtil.writeLog("onActivityResult");

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override	
	public void onBackPressed() {

		DataManagerUtil.writeLog("DataManagerActivity called onBackPressed");

		super.onBackPressed();

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		DataManagerUtil.writeLog("DataManagerActivity called onKeyDown");

		boolean flag = false;
		// The first back press is consumed and tracked so that onKeyUp sees isTracking; repeated
		// presses and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			flag = true;
			DataManagerUtil.writeLog("DataManager Activity called KEYCODE_BACK");

		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		DataManagerUtil.writeLog("DataManagerActivity called onKeyUp");

		boolean flag = false;
		// Finishing on key up only when tracked and not cancelled means the key down handled above
		// must come first. Returning true keeps the default handler from also acting on the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() &&!event.isCanceled()) {

			DataManagerUtil.writeLog("DataManagerActivity called KEYCODE_BACK");
			DataManagerUtil.writeLog("DataManagerActivity freeMemory()");
			flag = true;
			// The isFinishing check keeps finish from being called a second time.
			if (!isFinishing()) {
				finish();
				DataManagerUtil.writeLog("DataManagerActivity finish()");
			}
		} else {
			flag = super.onKeyUp(keyCode, event);
		}

		return flag;	

	}

	@Override
	public void finishNotification() {
		// Finishes the activity unless it is already finishing, then removes every notification
		// posted through this manager, including id 1.
		if (! isFinishing()) {
			finish();
		}
		if (_notificationManager != null) {
			_notificationManager.cancelAll();
		}
	}

}
