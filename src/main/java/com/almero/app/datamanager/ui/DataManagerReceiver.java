/*
 * Handles the shutdown broadcast. When a data manager context is set, it fetches the Communicator,
 * sends it an abort and closes it internally; other actions are ignored.
 */
package com.almero.app.datamanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.util.DataManagerUtil;

public class DataManagerReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		DataManagerUtil.writeLog("DataManagerReceiver onReceive");
		if(action != null) {
			if(action.equals(Intent.ACTION_SHUTDOWN)) {
				DataManagerUtil.writeLog("ACTION_SHUTDOWN!!");
				
				Context dmContext = DataManagerUtil.getContext();
				if(dmContext != null) {
					Communicator communicator = null;
					// If fetching with false throws ClassCastException, the lookup is retried with
					// true.
					try {
						communicator = Communicator.getCommunicator(false);
					}catch(ClassCastException e){
						communicator = Communicator.getCommunicator(true);
					}
					if(communicator == null) {
						DataManagerUtil.writeLog("ACTION_SHUTDOWN - communicator is null");
					}else {
						// Same order as DlgActivity.closeDataManager: the abort is sent before the
						// internal close.
						communicator.sendAbort();
						communicator.closeInternal();
					}
				}else {
					DataManagerUtil.writeLog("DM Context is null");
				}
			}
		}
		
	}

}
