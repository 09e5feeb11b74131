/*
 * Stand-in for the phone's contacts library (com.almero.provider.skycontacts): a speed dial
 * number and the phone (data id and number) it calls.
 */
package com.almero.provider.skycontacts;

public abstract class SpeedDialEntry {
	private final int mSpeedDial;
	private String mNumber;
	private long mDataId;

	protected SpeedDialEntry(int speedDial, String number) {
		mSpeedDial = speedDial;
		mNumber = number;
	}

	public int getSpeedDialValue() { return mSpeedDial; }
	public long getDataId() { return mDataId; }
	public void setDataId(long dataId) { mDataId = dataId; }
	public String getNumber() { return mNumber; }
	public void setNumber(String number) { mNumber = number; }
}
