/*
 * Reacts to two broadcasts. On user-present it reports a successful password result to the
 * listener held by the shared PasswordCommunicator. On a USB state change, with a data manager
 * context set, it reads the connected and rndis extras and two system properties, and shuts the
 * data manager down if USB is disconnected, tethering is on, or the USB config does not start with
 * the PC default mode. Shutdown goes through finishDM, which posts to a static Handler that closes
 * the Communicator and finishes the data manager.
 */
package com.almero.app.datamanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.util.DataManagerUtil;

public class DataManagerUsbReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(action == null) {
			Log.d("DM-DEBUG", "DataManagerUsbReceiver action is null");
			return;
		}
		
		DataManagerUtil.writeLog("DataManagerUsbReceiver action - " + action);
		if(action.equals(Intent.ACTION_USER_PRESENT)) {
			PasswordCommunicator communicator = DataManagerUtil.getPwdCommunicator();
			
			if(communicator != null) {
				PasswordListener pwdListener = communicator.getPasswordListener();
				if(pwdListener != null) {
					pwdListener.onPasswordResult(true);
				}else {
					DataManagerUtil.writeLog("pwdListener is null!!");
				}
			}else {
				DataManagerUtil.writeLog("ACTION_USER_PRESENT communicator is null");
			}
		}else if(action.equals("android.hardware.usb.action.USB_STATE")){
			Context dmContext = DataManagerUtil.getContext();
			if(dmContext != null) {
				// A missing extra defaults to false, which counts as disconnected and triggers
				// finishDM below.
				boolean connectResult = intent.getBooleanExtra("connected", false);
				DataManagerUtil.writeLog("DataManagerReceiver connectResult="+connectResult);
				String strUsbState = SystemProperties.get("persist.sys.usb.config");
				String pcDefaultMode = SystemProperties.get("persist.almero.usb.pc_mode");
				DataManagerUtil.writeLog("Usb Mode = "+strUsbState);
				DataManagerUtil.writeLog("pcDefaultMode = "+pcDefaultMode);
				
				boolean tetheringResult = intent.getBooleanExtra("rndis", false);
				DataManagerUtil.writeLog("RNDIS : "+intent.getBooleanExtra("rndis", false));
				DataManagerUtil.writeLog("tetheringResult = "+tetheringResult);
					
				// USB connected in a mode other than the PC default mode
				if(connectResult) {
					// Prefix match: with PC mode "x", a config of "x,adb" keeps running while "y"
					// finishes.
					if( strUsbState != null && strUsbState.startsWith(pcDefaultMode) == false ) {
						finishDM();
					}
				}
				
				if(connectResult == false) {
					finishDM();
				}
				// The three checks are not exclusive, so one broadcast can call finishDM more than
				// once.
				if(connectResult && tetheringResult)
				{
					finishDM();
				}

				
			}
			
		}
	}
	
	public static void finishDM() {
		Log.d("DM-DEBUG", "DataManager BR - finish DataManager");
		// The new thread only posts the message; handleMessage runs on the looper of the thread
		// that first initialised this class.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() {
				finishHandler.sendMessage(finishHandler.obtainMessage());
			}
		});
		
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}
	
	/**
	 * Created with no explicit Looper, so it binds to the thread running the static initialiser.
	 */
	private static Handler finishHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Communicator communicator = Communicator.getCommunicator();
			
			if(communicator == null) {
				Log.d("DM-DEBUG", "closeDataManager communicator null");
			}else {
				Communicator.getCommunicator().close();
				DataManagerUtil.finishDataManager();
			}
		};
	};

}
