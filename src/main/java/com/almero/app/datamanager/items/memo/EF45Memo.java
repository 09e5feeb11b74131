/*
 * Holds one memo in a fixed binary layout and streams it out in chunks. A memo can be built from a
 * NoteData record, parsed from a ByteArray or given field by field. makeMemoBuffer serializes it
 * lazily into m_MemoBuffer. getData hands out consecutive slices and advances m_nSrcPos.
 * getNoteData converts the memo back into a NoteData. The buffer and the read position are the
 * shared state, and nothing resets the position.
 */
package com.almero.app.datamanager.items.memo;

import android.util.Log;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.notedm.NoteDataManager;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class EF45Memo extends Item
{
	protected short m_nId;
	protected short m_nYear;
	protected byte m_bMonth;
	protected byte m_bDay;
	protected byte m_bHour;
	protected byte m_bMinute;
	protected short m_nMemoLength;
	protected String m_strMemo;
	protected int m_nBGColor;
	protected byte m_bLock;
	protected short m_nMemoFolderIdLength;
	protected String m_strMemoFolderId;
	protected byte[] m_MemoBuffer;
	protected int m_nSrcPos;

	EF45Memo(NoteDataManager.NoteData noteData) {
		// A null argument is only logged. All fields then keep their Java defaults, including a
		// null memo and a null folder id.
		if(noteData == null) {
			Log.d("DM-DEBUG","noteData is null");
		}
		else {
			m_nId = (short)(noteData.mDBID);

			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(noteData.mTime);
			m_nYear = (short)date.get(Calendar.YEAR);
			// Calendar months run from 0, so one is added to store 1 to 12. getTime subtracts it
			// again.
			m_bMonth = (byte)(date.get(Calendar.MONTH) + 1);
			m_bDay = (byte)date.get(Calendar.DAY_OF_MONTH);
			m_bHour = (byte)date.get(Calendar.HOUR_OF_DAY);
			m_bMinute = (byte)date.get(Calendar.MINUTE);

			m_strMemo = noteData.mText;
			try {
				// The length counts EUC-KR bytes, not characters: "ab" gives 2, and two Hangul
				// syllables give 4. If the encoding is unavailable, the length stays 0.
				m_nMemoLength = (short)m_strMemo.getBytes("EUC-KR").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			m_nBGColor = 0xFF0000;
			m_bLock = 0;

			m_strMemoFolderId = Integer.toString(noteData.mFolderDBID);
			m_nMemoFolderIdLength = (short)m_strMemoFolderId.length();

			m_MemoBuffer = null;
			m_nSrcPos = 0;
		}
	}

	/**
	 * Reads fields in exactly the order makeMemoBuffer writes them, so a parsed memo serializes
	 * back to the same layout.
	 */
	EF45Memo(ByteArray srcArray)
	{
		m_nId = srcArray.getShort();
		m_nYear = srcArray.getShort();
		m_bMonth = srcArray.getByte();
		m_bDay = srcArray.getByte();
		m_bHour = srcArray.getByte();
		m_bMinute = srcArray.getByte();
		m_nMemoLength = srcArray.getShort();
		DataManagerUtil.writeLog("MemoLength - " + m_nMemoLength);
		m_strMemo = srcArray.getString(m_nMemoLength);
		m_nBGColor = srcArray.getInt();
		m_bLock = srcArray.getByte();

		m_nMemoFolderIdLength = srcArray.getShort();
		m_strMemoFolderId = srcArray.getString(m_nMemoFolderIdLength);

		m_MemoBuffer = null;
		m_nSrcPos = 0;
	}
	
	/**
	 * Constructor with parameters
	 */
	public EF45Memo(short id,	short year,	byte month,	byte day,	byte hour,		byte minute,
					short memoLength,	String memo,	int bgColor,	byte lock,
					short memoFolderIdLength, String memoFolderId)
	{
		m_nId = id;
		m_nYear = year;
		m_bMonth = month;
		m_bDay = day;
		m_bHour = hour;
		m_bMinute = minute;
		m_nMemoLength = memoLength;
		m_strMemo = memo;
		m_nBGColor = bgColor;
		m_bLock = lock;
		m_nMemoFolderIdLength = memoFolderIdLength;
		m_strMemoFolderId = memoFolderId;
		m_MemoBuffer = null;
		m_nSrcPos = 0;
	}

	/*
	 * To copy information to buffer of external format
	 */
	protected void makeMemoBuffer()
	{
		// Layout: id, year, month, day, hour, minute, memo length, memo bytes, colour, lock,
		// folder-id length, folder-id bytes. The two strings are written with the length fields
		// stored here, not recomputed.
		ByteArray dstArray = new ByteArray();

		dstArray.add(m_nId);
		dstArray.add(m_nYear);
		dstArray.add(m_bMonth);
		dstArray.add(m_bDay);
		dstArray.add(m_bHour);
		dstArray.add(m_bMinute);
		dstArray.add(m_nMemoLength);
		dstArray.add(m_strMemo, m_nMemoLength);
		dstArray.add(m_nBGColor);
		dstArray.add(m_bLock);

		dstArray.add(m_nMemoFolderIdLength);
		dstArray.add(m_strMemoFolderId, m_nMemoFolderIdLength);

		m_MemoBuffer = dstArray.get();
	}

	/*
	 * To copy a designated length data to memo
	 */
	public byte[] getData(int nRequestLength)
	{
		if(m_MemoBuffer == null)
		{
			makeMemoBuffer();
		}
		
		// Example: with a 100-byte buffer, requests of 40 return 40, 40 and then 20 bytes, and a
		// fourth request returns null.
		int nRemainLength = m_MemoBuffer.length - m_nSrcPos;
		if(nRemainLength <= 0)
		{
			DataManagerUtil.writeLog("EF45Memo-getData : nRemainLength < 0");
			return null;
		}
		
		if(nRequestLength >= nRemainLength)
		{
			nRequestLength = nRemainLength;
		}

		byte[] dstBuffer = new byte[nRequestLength];
		System.arraycopy(m_MemoBuffer, m_nSrcPos, dstBuffer, 0, nRequestLength);
		m_nSrcPos += nRequestLength;
		
		return dstBuffer;
	}
	
	public NoteDataManager.NoteData getNoteData() {
		// Integer.parseInt throws NumberFormatException if the folder id is not a decimal number,
		// for example when it was never set.
		return new NoteDataManager.NoteData(m_nId, Integer.parseInt(m_strMemoFolderId), m_strMemo, getTime());
	}
	
	public int getMemoSize()
	{
		if(m_MemoBuffer == null)
		{
			makeMemoBuffer();
		}
		
		return m_MemoBuffer.length;
	}

	public boolean hasId()
	{
		return m_nId != 0;
	}
	
	public short getId()
	{
		return m_nId;
	}
	
	/**
	 * The buffer must already exist, built by getData or getMemoSize.
	 */
	public boolean hasRemainData()
	{
		return m_MemoBuffer.length - m_nSrcPos > 0;
	}
	
	private long getTime() {
		Calendar c = Calendar.getInstance();
		// Only year to minute are set. Seconds and milliseconds keep the values
		// Calendar.getInstance had.
		c.set(m_nYear, m_bMonth - 1, m_bDay, m_bHour, m_bMinute);
		
		return c.getTimeInMillis();
	}
}
