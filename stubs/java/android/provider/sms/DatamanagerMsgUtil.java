/*
 * Stand-in for the phone's vendor SMS API (android.provider.sms): reads one box of the platform's
 * SMS store content://sms (box = its type column: 1 inbox, 2 sent), newest first, one message at a
 * time, and deletes messages of the box by _id.
 */
package android.provider.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatamanagerMsgUtil {
	private static final Uri SMS_URI = Uri.parse("content://sms");
	private final Context mContext;
	private final int mBox;
	private Cursor mCursor;

	public DatamanagerMsgUtil(Context context, int box) {
		mContext = context;
		mBox = box;
	}

	public int GetMsgCount() {
		return openMsgbox().getCount();
	}

	/** The current message, or null past the last one. */
	public DatamanagerMsg GetMsg() {
		Cursor c = openMsgbox();
		if (c.isAfterLast())
			return null;
		DatamanagerMsg msg = new DatamanagerMsg();
		msg.index = c.getInt(c.getColumnIndexOrThrow("_id"));
		msg.date = new SimpleDateFormat("yyyy M d H m s", Locale.US)
				.format(new Date(c.getLong(c.getColumnIndexOrThrow("date")))).split(" ");
		String address = c.getString(c.getColumnIndexOrThrow("address"));
		if (mBox == 1) {
			msg.send_number = address;
		} else {
			msg.donbo_count = 1;
			msg.recv_num = new String[] { address };
		}
		msg.msg_text = c.getString(c.getColumnIndexOrThrow("body"));
		return msg;
	}

	public void MoveToNextMsg() {
		openMsgbox().moveToNext();
	}

	public void CloseMsgbox() {
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	public void DeleteMsg(int index) {
		mContext.getContentResolver().delete(SMS_URI, "_id = ? AND type = ?",
				new String[] { String.valueOf(index), String.valueOf(mBox) });
	}

	private Cursor openMsgbox() {
		if (mCursor == null) {
			mCursor = mContext.getContentResolver().query(SMS_URI, null, "type = ?",
					new String[] { String.valueOf(mBox) }, "date DESC");
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
