/*
 * Watches system settings and reacts to their changes for the data manager. The constructor
 * registers one observer on the global and one on the secure settings tree, including descendants,
 * and records the current adb_enabled value; any change under either tree calls updateDMObserver.
 * If adb_enabled flipped since the last reading, the connection is closed through Communicator;
 * otherwise, when FOTA is enabled and the device carrier is 'S', finishDMFOTA gets the datasync_on
 * value. Calling releaseDMObserver is the only way to unregister both observers.
 */
package com.almero.app.datamanager.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.util.DataManagerUtil;

public class DMObserver {

    private Context mContext;
    private ContentResolver mContentResolver;
    private SettingsObserver mSettingsObserver;
    private SettingsObserver mSettingsSecureObserver;
    private int mnAdbEnabled;

    public DMObserver(Context context){
        DataManagerUtil.writeLog("DM - Observer Constructor");

        mContext = null;
        mContentResolver = null;
        mSettingsObserver = null;
        mSettingsSecureObserver = null;
        mContext = context;
        // Each observer creates its Handler on the constructing thread, so construction needs a
        // thread with a Looper and onChange runs on that thread.
        mSettingsObserver = new SettingsObserver();
        mSettingsSecureObserver = new SettingsObserver();
        mContentResolver = mContext.getContentResolver();
        mContentResolver.registerContentObserver(Settings.Global.CONTENT_URI, true, mSettingsObserver);
        mContentResolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, mSettingsSecureObserver);

        mnAdbEnabled = getAdbEnabled();
    }

    /**
     * Nulling each observer after unregistering makes a second call a no-op.
     */
    public void releaseDMObserver() {
        DataManagerUtil.writeLog("DM - releaseDMObserver()");
        if(mContentResolver != null) {
            DataManagerUtil.writeLog("DM - unregister content observer");
            if(mSettingsObserver != null) {
                mContentResolver.unregisterContentObserver(mSettingsObserver);
                mSettingsObserver = null;
            }
            if(mSettingsSecureObserver != null) {
                mContentResolver.unregisterContentObserver(mSettingsSecureObserver);
                mSettingsSecureObserver = null;
            }
        }
    }

    private void updateDMObserver() {
        DataManagerUtil.writeLog("DM - updateDMObserver()");
        // The adb check runs first and updates the stored value, so the FOTA branch only runs on
        // changes where adb_enabled did not flip.
        if(isChangedAdbStatus() ){
            DataManagerUtil.writeLog("DMObserver - USB DataManager is closed");
            DataManagerUtil.showMessage("DMObserver - USB DataManager is closed");
            closeDM();
        } else if(true == DataManagerUtil.isFotaEnable()) {
            if('S' == DataManagerUtil.getDeviceCarrier()) {
                DataManagerUtil.finishDMFOTA(getDataSyncOn());
            }
        }
    }

    /**
     * The stored value is replaced on every call, even with -1, so a failed reading breaks the
     * comparison: 1, then -1, then 0 reports no change at either step.
     */
    private boolean isChangedAdbStatus() {
        boolean bAdbStatus = false;
        int nPrevAdbEnabled = mnAdbEnabled;
        mnAdbEnabled = getAdbEnabled();

        if(mnAdbEnabled != -1 && nPrevAdbEnabled != -1) {
            if(mnAdbEnabled != nPrevAdbEnabled) {
                Log.d("DM-DEBUG", "Adb Status is changed(" + nPrevAdbEnabled + "->" + mnAdbEnabled + ")");
                bAdbStatus = true;
            }
        }
        return bAdbStatus;
    }

    /**
     * Returns -1 when adb_enabled is absent, which isChangedAdbStatus treats as unknown.
     */
    private int getAdbEnabled() {
        int nAdbEnabled = -1;
        try {
            nAdbEnabled = Settings.Global.getInt(mContentResolver,
                    "adb_enabled");
            DataManagerUtil.writeLog("adb_enabled - " + nAdbEnabled);
        } catch (Settings.SettingNotFoundException snfe) {
            DataManagerUtil.writeLog("adb_enabled - SettingNotFoundException");
            snfe.printStackTrace();
        }
        return nAdbEnabled;
    }

    /**
     * Returns 1 when the datasync_on setting does not exist.
     */
    public int getDataSyncOn() {
        int nDataSyncOn = 1;
        try {
            nDataSyncOn = Settings.Secure.getInt(mContentResolver,
                    "datasync_on");
            DataManagerUtil.writeLog("datasync_on - " + nDataSyncOn);
        } catch (Settings.SettingNotFoundException snfe) {
            DataManagerUtil.writeLog("datasync_on - SettingNotFoundException");
            snfe.printStackTrace();
        }
        return nDataSyncOn;
    }

    private void closeDM() {
        Communicator communicator = Communicator.getCommunicator();
        if(communicator != null) {
            communicator.closeInternal();
        }
    }

    private class SettingsObserver extends ContentObserver {

        SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DataManagerUtil.writeLog("Settings is changed");
            updateDMObserver();
        }
    }

}
