/*
 * Stand-in for the phone's vendor SMS API (android.provider.sms): one message of a box, as
 * DatamanagerMsgUtil reads it from the platform's SMS store.
 */
package android.provider.sms;

public class DatamanagerMsg {
	/** The message's _id in the SMS store. */
	public int index;
	/** Year, month (1-12), day, hour, minute, second, in local time. */
	public String[] date;
	/** A storage slot; the platform's store has none, so it stays null. */
	public String nAddr;
	public int donbo_count;
	/** The receivers of a sent message. */
	public String[] recv_num;
	/** The sender of a received message. */
	public String send_number;
	public String msg_text;
}
