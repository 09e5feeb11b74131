/*
 * Routes OBEX sync requests to per-type data managers, chosen by the first "/"-separated segment
 * of the object name. It also owns the OBEXServer, a broadcast receiver for USB-state and
 * user-present events, and a helper service. Construction builds every manager, registers the
 * receiver, starts the service and only then starts the server; close stops the server and undoes
 * the registration. Add results are kept in a field, so a later GET of a name starting with
 * "result" returns the text of the last add.
 */
package com.almero.app.datamanager.obex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.almero.app.datamanager.obex.calendar.CalendarManager;
import com.almero.app.datamanager.obex.calendar.ScheduleManager;
import com.almero.app.datamanager.obex.contact.ContactManager;
import com.almero.app.datamanager.obex.contact.GroupManager;
import com.almero.app.datamanager.obex.contact.SpeedDialManager;
import com.almero.app.datamanager.obex.contact.UsimContactManager;
import com.almero.app.datamanager.obex.contact.UsimGroupManager;
import com.almero.app.datamanager.obex.contact.UsimManager;
import com.almero.app.datamanager.obex.data.AccountManager;
import com.almero.app.datamanager.obex.data.DataManager;
import com.almero.app.datamanager.obex.data.PhoneInfoManager;
import com.almero.app.datamanager.obex.data.SmsManager;
import com.almero.app.datamanager.ui.DataManagerUsbReceiver;
import com.almero.app.datamanager.util.DataManagerUtil;

public class SyncManager {
  private OBEXServer server;
  private ContactManager contactManager;
  private ScheduleManager scheduleManager;
  private SpeedDialManager speedDialManager;
  private UsimContactManager usimContactManager;
  private UsimGroupManager usimGroupManager;
  private SmsManager smsManager;
  private UsimManager usimManager;
  private AccountManager accountManager;
  private PhoneInfoManager phoneInfoManager;
  private CalendarManager calendarManager;
  private GroupManager groupManager;
  /**
   * Holds the last string returned by a DataManager add, shared across sessions and returned by
   * onGet for "result" names; it is null until the first add.
   */
  private String result;
  private boolean mIsTcp;
  private Context mApplicationContext;
  private BroadcastReceiver mBroadcastReceiver;

  public SyncManager(Context context) {
    Util.initDateFormat();
    initManager(context);
    // mIsTcp and the application context are set before registerUtil, which logs the former and
    // does nothing without the latter.
    mIsTcp = false;
    mApplicationContext = context.getApplicationContext();
    registerUtil();
    // The server thread starts last, so the first request finds the managers and the receiver
    // in place.
    server = new OBEXServer(this);
  }

  private void initManager(Context context) {
    DataManagerUtil.getSnsType();
    this.groupManager = new GroupManager(context);
    this.contactManager = new ContactManager(context);
    this.scheduleManager = new ScheduleManager(context);
    this.speedDialManager = new SpeedDialManager(context);
    usimContactManager = new UsimContactManager(context);
    usimGroupManager = new UsimGroupManager(context);
    smsManager = new SmsManager(context);
    usimManager = new UsimManager(context);
    accountManager = new AccountManager(context);
    phoneInfoManager = new PhoneInfoManager();
    calendarManager = new CalendarManager(context);
  }

  public void onConnect() {
  }

  public void close() {	  
	server.close();
	unregisterUtil();
  }

  /**
   * A name starting with "result" returns the stored add result. Otherwise, "type" alone returns
   * the full list and "type/key" returns one record; for example, "contact/12" calls
   * contactManager.get("12"). An unknown type returns an empty string.
   */
  public String onGet(String name) {
    String result;
    if (name.startsWith("result")) {
      result = this.result;
    } else { 
      String[] arg = name.split("/");
      DataManager dm = getDataManager(arg[0]);
      if (dm != null) {
        // Segments after the second are ignored; for example, "sms/3/x" still asks for sms key 3.
        result = arg.length == 1 ? dm.getAllList() : dm.get(arg[1]);
      } else {
        result = "";
      }
    }
    return result;
  }
  
  /**
   * Returns true for an unknown type and for names with three or more segments, because nothing is
   * done for them.
   */
  public boolean onPut(String name, String data) {
    boolean success = true;
    String arg[] = name.split("/");
    DataManager dm = getDataManager(arg[0]);
    if (dm != null) {
      if (arg.length == 2) {
        // With a key, an empty body deletes that key. A non-empty body with key "0" is added as a
        // new record (null key), and any other key is passed through to add.
        if (data.length() == 0) {
          success = dm.delete(arg[1]);
        } else {
          if (arg[1].equals("0")) {
            result = dm.add(data, null);
          } else {
            result = dm.add(data, arg[1]);
          }
          // A result starting with ERR counts as failure; the text is still stored, so a following
          // "result" GET returns it.
          if (result.startsWith("ERR")) {
            success = false;
          }
        }
      } else if (arg.length == 1) {
        // With no key, the body is always added as new; an empty body is not treated as a delete
        // here.
        result = dm.add(data, null);
        if (result.startsWith("ERR")) {
          success = false;
        }
      }
    }
    return success;
  }

  /**
   * Matches exactly and case-sensitively against eleven type names; anything else gives null.
   */
  private DataManager getDataManager(String name) {
    return      
      name.equals("group") ? groupManager :
      name.equals("contact") ? contactManager :
      name.equals("schedule") ? scheduleManager :
      name.equals("speeddial") ? speedDialManager :
      name.equals("usim") ? usimManager :
      name.equals("usimcontact") ? usimContactManager : 
      name.equals("usimgroup") ? usimGroupManager : 
      name.equals("sms") ? smsManager : 
      name.equals("account") ? accountManager : 
      name.equals("phoneinfo") ? phoneInfoManager : 
      name.equals("calendar") ? calendarManager : null;
  }
  
  /**
   * Sets the observer, registers a DataManagerUsbReceiver on the application context for
   * user-present and USB-state broadcasts, and starts the package's util service. The receiver is
   * kept in a field because unregistering needs the same instance.
   */
  private void registerUtil() {
      
      if(mApplicationContext != null )
      {
		  DataManagerUtil.setDMObserver();
		  IntentFilter filter = new IntentFilter();
		  mBroadcastReceiver = new DataManagerUsbReceiver();
			   
          filter.addAction(Intent.ACTION_USER_PRESENT);
          filter.addAction("android.hardware.usb.action.USB_STATE");
                  
          DataManagerUtil.writeLog("registerReceiver(), Tcp - " + mIsTcp);
          mApplicationContext.registerReceiver(mBroadcastReceiver, filter);
          
          mApplicationContext.startService(
        		  new Intent("com.almero.app.datamanager.util.service").setPackage(mApplicationContext.getPackageName()));
      }
  }
  
  /**
   * Undoes registerUtil in the same order: observer, receiver, service. A second call would make
   * Android's unregisterReceiver throw IllegalArgumentException, because the receiver is no longer
   * registered.
   */
  private void unregisterUtil() {
	  DataManagerUtil.writeLog("unregisterUtil()");
      if (mApplicationContext == null) {
          DataManagerUtil.writeLog("mApplicationContext is null");
          return;
      }
      
  	  DataManagerUtil.releaseDMObserver();
	  DataManagerUtil.writeLog("unregisterReceiver()");
      mApplicationContext.unregisterReceiver(mBroadcastReceiver);
      mApplicationContext.stopService(
    		  new Intent("com.almero.app.datamanager.util.service").setPackage(mApplicationContext.getPackageName()));
  }
  
}
