/*
 * Android service that keeps one process-wide SyncManager. The first onCreate registers the
 * service as the utility context, builds the SyncManager and, if the registered activity is a
 * DataManagerActivity, sets up its UI. onDestroy closes the SyncManager and finishes the data
 * manager.
 */
package com.almero.app.datamanager.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.almero.app.datamanager.DataManagerActivity;
import com.almero.app.datamanager.obex.SyncManager;
import com.almero.app.datamanager.util.DataManagerUtil;

public class DataManagerIOService extends Service
{

	/**
	 * Static, so it outlives a single service instance; null means no session, which gates both
	 * setup and teardown.
	 */
	private static SyncManager _syncManager = null;
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		DataManagerUtil.writeLog("DataManagerIOService is created");
		
		if(_syncManager == null) {
			DataManagerUtil.setContext(this);
			_syncManager = new SyncManager(this);
			Activity activity = DataManagerUtil.getActivity();
			if(activity != null) {
				try {
					DataManagerActivity dm = (DataManagerActivity)activity;
					dm.DataManagerActivityUI();
					
				}catch(ClassCastException e){
						DataManagerUtil.writeLog("DataManagerIOService ClassCastException!!");
				}
				
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		DataManagerUtil.writeLog("DataManagerIOService is destroyed");
		if(_syncManager != null) {
			_syncManager.close();
			_syncManager = null;
			DataManagerUtil.finishDataManager();
		}
	}

}
