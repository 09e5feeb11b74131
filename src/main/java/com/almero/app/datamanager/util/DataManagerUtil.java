package com.almero.app.datamanager.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.sms.DatamanagerMsgUtil;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.items.media.CloseListenerManager;
import com.almero.app.datamanager.items.media.DmMediaScanner;
import com.almero.app.datamanager.observer.DMObserver;
import com.almero.app.datamanager.ui.DlgActivity;
import com.almero.app.datamanager.ui.NotificationListener;
import com.almero.app.datamanager.ui.PasswordCommunicator;
import com.almero.app.datamanager.ui.PasswordHandler;
import com.almero.app.datamanager.ui.PasswordListener;
import com.almero.app.notedm.NoteDataManager;
import com.almero.app.notedm.NoteFolderDataManager;

import java.io.File;
import java.io.FileFilter;

/**
 * Shared state of one data manager session, the device settings, the byte codecs of the plain
 * protocol and the file helpers. Device settings are system properties "persist.almero.*" with
 * plain defaults.
 */
public class DataManagerUtil {

	/** 1: SpeedDial and SkyUSimContacts tables; 2: SkyImportantContacts and SkyUSimContacts.Contacts. */
	public static final int CONTACT_LIB_VERSION = 2;

	/** 0 when the SNS fields (me2day, twitter, facebook) are supported; set by getSnsType. */
	public static int snsType = 0;

	private static final String TAG = "DM-DEBUG";
	private static final String NOTEPAD_AUTHORITY = "com.almero.app.NotePad";

	private static Context _context = null;
	private static Activity _activity = null;
	private static DlgActivity _dlgActivity = null;
	private static NotificationListener _notificationListener = null;
	private static PacketSender _packetSender = null;
	private static PacketSender _fileTransferSender = null;
	private static PasswordCommunicator _pwdCommunicator = null;
	private static boolean _calledPwd = false;
	private static boolean _umsFlag = false;
	private static boolean _showDialogFlag = false;
	private static DMObserver _dmObserver = null;
	private static NoteDataManager _noteManager = null;

	//////////////////////////////////////////////////////////////////////////////////
	// Log
	//////////////////////////////////////////////////////////////////////////////////

	public static void writeLog(String msg) {
		Log.d(TAG, msg);
	}

	public static void writeLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void writeLog(Exception e) {
		Log.d(TAG, Log.getStackTraceString(e));
	}

	public static void showMessage(String msg) {
		writeLog(msg);
		if (_context != null) {
			Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void testHeapCheck() {
		Runtime rt = Runtime.getRuntime();
		writeLog("heap used=" + (rt.totalMemory() - rt.freeMemory()) + " max=" + rt.maxMemory());
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Session holders
	//////////////////////////////////////////////////////////////////////////////////

	public static void setContext(Context context) {
		_context = context;
		if (context != null) {
			_pwdCommunicator = new PasswordHandler();
			PlainItemConstant.setResponseSize();
		}
	}

	public static Context getContext() {
		return _context;
	}

	public static void setActivity(Activity activity) {
		_activity = activity;
	}

	public static Activity getActivity() {
		return _activity;
	}

	public static void setDlgActivity(DlgActivity activity) {
		_dlgActivity = activity;
	}

	/** Closes the dialog activity that is open, so that only one stays. */
	public static void finishDlgActivity() {
		if (_dlgActivity != null) {
			_dlgActivity.close();
			_dlgActivity = null;
		}
	}

	public static void setNotificationListener(NotificationListener listener) {
		_notificationListener = listener;
	}

	public static void setPacketSender(PacketSender sender) {
		_packetSender = sender;
	}

	public static PacketSender getPacketSender() {
		return _packetSender;
	}

	/** Holds the reply of a transfer end or a mass storage switch until the platform reports it done. */
	public static void setFileTransferStatus(PacketSender sender) {
		_fileTransferSender = sender;
	}

	/** Sends the held reply once, when the platform reports the scan or the storage switch done. */
	public static void sendFileTransferStatus() {
		if (_fileTransferSender != null) {
			_fileTransferSender.sendPacketSuccess();
			_fileTransferSender = null;
		}
	}

	public static PasswordCommunicator getPwdCommunicator() {
		return _pwdCommunicator;
	}

	/** False when there is no communicator to hold the listener. */
	public static boolean setPwdListener(PasswordListener listener) {
		if (_pwdCommunicator == null) {
			return false;
		}
		_pwdCommunicator.setPasswordListener(listener);
		return true;
	}

	public static boolean isCalledPwd() {
		return _calledPwd;
	}

	public static void setCalledPwd(boolean called) {
		_calledPwd = called;
	}

	public static void setUmsFlag(boolean flag) {
		_umsFlag = flag;
	}

	public static boolean getUmsFlag() {
		return _umsFlag;
	}

	public static void setShowDialogFlag(boolean flag) {
		_showDialogFlag = flag;
	}

	public static int getDialogStyle() {
		return 0;
	}

	public static boolean isWifiConnection() {
		return false;
	}

	public static void setDMObserver() {
		_dmObserver = new DMObserver(_context);
	}

	public static void releaseDMObserver() {
		if (_dmObserver != null) {
			_dmObserver.releaseDMObserver();
			_dmObserver = null;
		}
	}

	/**
	 * Ends the session: the notification and the activity, the open dialog, the file listeners,
	 * the media scanner and the service.
	 */
	public static void finishDataManager() {
		writeLog("finishDataManager");
		if (_notificationListener != null) {
			_notificationListener.finishNotification();
			_notificationListener = null;
		}
		finishDlgActivity();
		CloseListenerManager.getInstance().OnClose();
		DmMediaScanner.unInit();
		if (_context != null) {
			_context.stopService(new Intent("com.almero.app.datamanager.ioservice").setPackage(_context.getPackageName()));
		}
		_activity = null;
		_context = null;
		_pwdCommunicator = null;
		_packetSender = null;
		_fileTransferSender = null;
	}

	/** Data sync turned off while FOTA runs: the PC is told and the session ends. */
	public static void finishDMFOTA(int dataSyncOn) {
		writeLog("finishDMFOTA dataSyncOn=" + dataSyncOn);
		if (dataSyncOn == 0) {
			Communicator communicator = Communicator.getCommunicator();
			communicator.sendAbortFOTA();
			communicator.closeInternal();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Device
	//////////////////////////////////////////////////////////////////////////////////

	/** Wakes the screen for the session; false when it stays off. */
	public static boolean turnOnLight() {
		PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		wakeLock.acquire(3000);
		return pm.isInteractive();
	}

	/** True while a secure lock (pattern, PIN or password) holds the phone locked. */
	public static boolean isPatternLock() {
		KeyguardManager km = (KeyguardManager) _context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.isKeyguardSecure() && km.isKeyguardLocked();
	}

	private static String getSetting(String name, String def) {
		return SystemProperties.get("persist.almero." + name, def);
	}

	public static String getModelName() {
		return Build.MODEL;
	}

	public static String getModelVersion() {
		return Build.VERSION.INCREMENTAL;
	}

	public static String getMyPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getLine1Number();
		return number != null ? number : "";
	}

	public static char getDeviceCarrier() {
		return getSetting("carrier", "S").charAt(0);
	}

	public static char getSimOperator() {
		return getSetting("sim_operator", "S").charAt(0);
	}

	public static String getMemoVersion() {
		return getSetting("memo_version", "4");
	}

	public static boolean isEnableMemo() {
		ContentProviderClient client = _context.getContentResolver().acquireContentProviderClient(NOTEPAD_AUTHORITY);
		if (client == null) {
			return false;
		}
		client.close();
		return true;
	}

	public static boolean isFotaEnable() {
		return Boolean.parseBoolean(getSetting("fota", "false"));
	}

	public static boolean isEnableDataSync() {
		return Settings.Secure.getInt(_context.getContentResolver(), "datasync_on", 1) != 0;
	}

	public static int getSnsType() {
		snsType = string2Int(getSetting("sns_type", "0"));
		return snsType;
	}

	public static String getContactPhotoVersion() {
		return getSetting("contact_photo_version", "1");
	}

	public static String getDiaryVersion() {
		return getSetting("diary_version", "1");
	}

	public static String getMemorialVersion() {
		return getSetting("memorial_version", "1");
	}

	public static String getScheduleVersion() {
		return getSetting("schedule_version", "1");
	}

	public static boolean isSMSSenderEditable() {
		return Boolean.parseBoolean(getSetting("sms_sender_editable", "false"));
	}

	public static int getSmsMaxDonboCount() {
		return string2Int(getSetting("sms_donbo_count", "10"));
	}

	public static boolean isSupportedGalleryStyle() {
		return getXMLStringValue(com.almero.app.datamanager.pi2.R.string.SUPPORTED_GALLERY_STYLE).equals("TRUE");
	}

	public static String getXMLStringValue(int resId) {
		return _context.getString(resId);
	}

	public static boolean isInternalSDEnable() {
		return MemoryStatus.externalMemoryAvailable();
	}

	public static boolean isExternalSDEnable() {
		return MemoryStatus.externalMemory2Available();
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Notes and messages
	//////////////////////////////////////////////////////////////////////////////////

	/** A new note manager, or null where the notes provider is absent. */
	public static NoteDataManager getNoteDM() {
		return isEnableMemo() ? new NoteDataManager(_context) : null;
	}

	/** The note manager held until releaseNoteManager. */
	public static NoteDataManager getNoteManager() {
		if (_noteManager == null) {
			_noteManager = getNoteDM();
		}
		return _noteManager;
	}

	public static void releaseNoteManager() {
		if (_noteManager != null) {
			_noteManager.release();
			_noteManager = null;
		}
	}

	public static NoteFolderDataManager getNoteFolderDM() {
		return isEnableMemo() ? new NoteFolderDataManager(_context) : null;
	}

	public static DatamanagerMsgUtil getSmsUtil(int box) {
		return new DatamanagerMsgUtil(_context, box);
	}

	/** The intent that asks the phone's messaging app to send an SMS (extras: from, dests, body). */
	public static Intent getSmsIntent() {
		Intent intent = new Intent("com.almero.app.datamanager.SEND_SMS");
		intent.setPackage("com.android.mms");
		return intent;
	}

	public static void sendSms(Intent intent) {
		_context.startService(intent);
	}

	/** Lets this app write to the SMS store while messages are deleted. */
	public static void regPermission() {
		setSmsWriteMode(AppOpsManager.MODE_ALLOWED);
	}

	public static void unregPermission() {
		setSmsWriteMode(AppOpsManager.MODE_DEFAULT);
	}

	private static void setSmsWriteMode(int mode) {
		AppOpsManager appOps = (AppOpsManager) _context.getSystemService(Context.APP_OPS_SERVICE);
		appOps.setMode(AppOpsManager.OP_WRITE_SMS, android.os.Process.myUid(), _context.getPackageName(), mode);
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Files (paths cut from packets carry NUL padding)
	//////////////////////////////////////////////////////////////////////////////////

	private static File toFile(String path) {
		int end = path.indexOf('\0');
		return new File((end < 0 ? path : path.substring(0, end)).trim());
	}

	public static String getFileName(String path) {
		return toFile(path).getName();
	}

	/** The files (not the directories) in a directory; empty when there are none. */
	public static File[] getFileList(String path) {
		File[] files = toFile(path).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile();
			}
		});
		return files != null ? files : new File[0];
	}

	/** The names of the directories in a directory, or null when it can't be read. */
	public static String[] getDirectoryList(String path) {
		File[] dirs = toFile(path).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		if (dirs == null) {
			return null;
		}
		String[] names = new String[dirs.length];
		for (int i = 0; i < dirs.length; i++) {
			names[i] = dirs[i].getName();
		}
		return names;
	}

	public static boolean deleteFileData(String path) {
		File file = toFile(path);
		return file.isFile() && file.delete();
	}

	public static boolean makeDirectory(byte memoryType, String path) {
		return toFile(path).mkdirs();
	}

	/** Deletes a directory; its contents too when recursive is not 0, else only an empty one. */
	public static boolean deleteDirectory(byte recursive, String path) {
		File dir = toFile(path);
		return dir.isDirectory() && deleteTree(dir, recursive != 0);
	}

	private static boolean deleteTree(File file, boolean recursive) {
		File[] children = file.listFiles();
		if (recursive && children != null) {
			for (File child : children) {
				deleteTree(child, true);
			}
		}
		return file.delete();
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Byte codecs (big-endian, as PlainHeader)
	//////////////////////////////////////////////////////////////////////////////////

	public static int string2Int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static byte[] shortToBytes(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	public static byte[] charToBytes(char c) {
		return shortToBytes((short) c);
	}

	public static byte[] intToBytes(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	public static byte[] longToBytes(long l) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (l >> (56 - 8 * i));
		}
		return b;
	}

	public static short byteArrayToShort(byte[] b) {
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}

	public static char byteArrayToChar(byte[] b) {
		return (char) byteArrayToShort(b);
	}

	public static int byteArrayToInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/** A string field of exactly size bytes, zero-padded (length-prefixed fields use all of them). */
	public static byte[] fixData(byte[] data, int size) {
		byte[] b = new byte[size];
		System.arraycopy(data, 0, b, 0, Math.min(data.length, size));
		return b;
	}

	/** A part of a string: the same cut as fixData. */
	public static byte[] fixData2(byte[] data, int size) {
		return fixData(data, size);
	}

	/** CRC-16/CCITT (polynomial 0x1021, initial 0) over the first bitCount bits of data. */
	public static short calculateCRC16(byte[] data, int bitCount) {
		int crc = 0;
		for (int i = 0; i < bitCount; i++) {
			int bit = (data[i / 8] >> (7 - i % 8)) & 1;
			boolean top = ((crc >> 15) & 1) != bit;
			crc = (crc << 1) & 0xFFFF;
			if (top) {
				crc ^= 0x1021;
			}
		}
		return (short) crc;
	}
}
