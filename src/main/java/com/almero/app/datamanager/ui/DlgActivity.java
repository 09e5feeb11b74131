/*
 * Base activity for the data manager's confirmation dialogs. onCreate registers the instance as
 * the app activity if none is set, finishes any previous dialog activity and records itself as the
 * current one. It then sets the layout and shows the subclass's dialog when a data manager context
 * exists, or a failure dialog otherwise. Closing cancels the dialog, clears the shown flag and
 * finishes. A one-shot FinishTimerTask lets a button schedule closeDataManager, which aborts and
 * closes the Communicator, 750 ms later on a Timer thread after the activity has finished.
 */
package com.almero.app.datamanager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.pi2.R;
import com.almero.app.datamanager.util.DataManagerUtil;

import java.util.Timer;
import java.util.TimerTask;

abstract public class DlgActivity extends Activity
{
	/**
	 * One task per activity: a java.util TimerTask can be scheduled only once, so a second
	 * startTimer on it throws IllegalStateException.
	 */
	FinishTimerTask timerTask = new FinishTimerTask();
	DlgActivity mDlgActivity;
	Dialog mDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(DataManagerUtil.getActivity() == null) {
			DataManagerUtil.setActivity(this);
		}
		
		DataManagerUtil.writeLog("DlgActivity.onCreate()");
		mDlgActivity = this;

		// Called before setDlgActivity(this), so whatever it finishes is still the previously
		// registered instance.
		DataManagerUtil.finishDlgActivity();
		DataManagerUtil.setDlgActivity(this);
		
		initUi();
		
		Context context = DataManagerUtil.getContext();
		
		if( context != null )
		{
			showAlertDialog();
		}
		else
		{
			Log.d("DM-DEBUG","DlgActivity.onCreate()-context is null");
			failAlertDialog();
		}
	}
	
	/**
	 * Re-applies the layout and title so they are rebuilt from resources for the new
	 * configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		initUi();
	}
	
	private void initUi() {
		setContentView(R.layout.activity_usb_dm);
		
		getActionBar().setTitle(R.string.title_app_name);
	}
	
	public class FinishTimerTask extends TimerTask
	{

		DlgActivity mDlgActivity;
		Timer mTimer = null;

		@Override
		public void run() {
			Log.d("DM-DEBUG", "called FinishTimerTask run once");
			mDlgActivity.closeDataManager();
			
			// Cancelling after the single run lets the Timer's background thread end.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}

		public void startTimer(DlgActivity dlgActivity) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			mTimer = new Timer();

			mDlgActivity = dlgActivity;
			// Runs once after 750 ms on the Timer's own thread, not the UI thread.
			mTimer.schedule(this, 750);
		}
	}
	
	protected abstract void  showAlertDialog();
	
	/**
	 * Every style value, including unknown ones, falls back to the default failure dialog.
	 */
	protected void failAlertDialog()
	{
		int nDialogStyle = DataManagerUtil.getDialogStyle();
		switch(nDialogStyle) {
		case 0:
			failAlertDialogDefault();
			break;
		case 1:
			failAlertDialogDefault();
			break;
		default:
			failAlertDialogDefault();
			break;
		}
	}
	
	protected void failAlertDialogDefault()
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    
		 builder.setTitle(R.string.dialog_title_disconnect)
		       .setMessage(R.string.dialog_message_dm_abort_connection)
		       .setCancelable(false)
		       .setPositiveButton(R.string.dialog_bt_positive, new DialogInterface.OnClickListener()
		   	   { 
		   		 public void onClick(DialogInterface dialog, int whichButton) 
		   		 {
		               // The task keeps its own reference to this activity, so closeDataManager
		               // still runs after finish().
		               timerTask.startTimer(mDlgActivity);
		               finish();
		   		 }
		   	   });
		   
		 Dialog dialog = builder.create();
		 dialog.show();
	}
	
	public void close() {
		
		// Exceptions from cancelling or finishing are caught and printed, so dialog callbacks can
		// call close without crashing.
		try {
		
		if(mDialog != null) {
			if(mDialog.isShowing()) {
				mDialog.cancel();
			}
		
		
		
		mDialog = null;
		}
		uninit();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	protected void uninit() {
		DataManagerUtil.setShowDialogFlag(false);
		finish();
	}
	
	/**
	 * A null Communicator leaves nothing to abort and is only logged.
	 */
	protected void closeDataManager() {
		Communicator communicator = Communicator.getCommunicator();
		
		if(communicator == null) {
			 DataManagerUtil.writeLog("DlgActivity.closeDataManager() Error, communicator is null");
	    }else {
	    	communicator.sendAbort();
	    	communicator.closeInternal();
	    }
		
	}
	
}
