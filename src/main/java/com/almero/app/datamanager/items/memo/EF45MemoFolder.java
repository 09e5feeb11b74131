/*
 * Holds one memo folder in a fixed binary layout and streams it out in chunks, following the same
 * pattern as EF45Memo. A folder can be built from a NoteFolderData, parsed from a ByteArray or
 * given field by field. makeMemoBuffer serializes it lazily, and getData returns consecutive
 * slices while advancing m_nSrcPos. getNoteFolderData converts the folder back.
 */
package com.almero.app.datamanager.items.memo;

import android.util.Log;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.notedm.NoteFolderDataManager;

import java.io.UnsupportedEncodingException;

public class EF45MemoFolder extends Item
{
	short m_nIdLength;
	String m_strId;
	short m_nFolderNameLength;
	String m_strFolderName;
	short m_nProp;
	byte[] m_MemoFolderBuffer;
	int m_nSrcPos;

	/**
	 * A null argument is only logged and the fields stay at their defaults. Otherwise the id
	 * length counts characters of the decimal id, while the name length counts EUC-KR bytes.
	 */
	public EF45MemoFolder(NoteFolderDataManager.NoteFolderData noteFolderData) {
		if(noteFolderData == null) {
			Log.d("DM-DEBUG","noteFolderData is null");
		}
		else {
			m_strId = Integer.toString(noteFolderData.mDBID);
			m_nIdLength = (short)m_strId.length();
			m_strFolderName = noteFolderData.mName;
			try {
				m_nFolderNameLength = (short) m_strFolderName.getBytes("EUC-KR").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			m_nProp = (short) noteFolderData.mProperty;
		}
	}

	/**
	 * Read order mirrors makeMemoBuffer: id length, id, name length, name, property.
	 */
	public EF45MemoFolder(ByteArray srcArray){
		m_nIdLength = srcArray.getShort();
		m_strId = srcArray.getString(m_nIdLength);
		m_nFolderNameLength = srcArray.getShort();
		m_strFolderName = srcArray.getString(m_nFolderNameLength);
		m_nProp = srcArray.getShort();
	}
	
	/**
	 * Constructor with parameters
	 */
	public EF45MemoFolder(short idLength, String id, short folderNameLength, String folderName, short prop){
		m_nIdLength = idLength;
		m_strId = id;
		m_nFolderNameLength = folderNameLength;
		m_strFolderName = folderName;
		m_nProp = prop;
	}
	
	/*
	 * To convert internal data to the external format and copy them to buffer. 
	 */
	protected void makeMemoBuffer()
	{
		// Strings are written with the stored length fields, so those lengths must agree with the
		// strings.
		ByteArray dstArray = new ByteArray();
	
		dstArray.add(m_nIdLength);
		dstArray.add(m_strId, m_nIdLength);
		dstArray.add(m_nFolderNameLength);
		dstArray.add(m_strFolderName, m_nFolderNameLength);
		dstArray.add(m_nProp);
		m_MemoFolderBuffer = dstArray.get();
	}

	/*
	 * To copy memo folder data by a designated length.
	 */
	public byte[] getData(int nRequestLength)
	{
		if(m_MemoFolderBuffer == null)
		{
			makeMemoBuffer();
		}
		
		// Same chunking as EF45Memo: once the read position reaches the buffer end, every later
		// call returns null.
		int nRemainLength = m_MemoFolderBuffer.length - m_nSrcPos;
		if(nRemainLength <= 0)
		{
			DataManagerUtil.writeLog("EF45MemoFolder-getData : nRemainLength < 0");
			return null;
		}
		
		if(nRequestLength >= nRemainLength)
		{
			nRequestLength = nRemainLength;
		}

		byte[] dstBuffer = new byte[nRequestLength];
		System.arraycopy(m_MemoFolderBuffer, m_nSrcPos, dstBuffer, 0, nRequestLength);
		m_nSrcPos += nRequestLength;

		return dstBuffer;
	}
	
	public NoteFolderDataManager.NoteFolderData getNoteFolderData() {
		// Falls back to folder id 0 when the id is null, empty or not a decimal number. Only the
		// parse error is printed.
		int nFolderDbId = 0;

        if(m_strId != null && !m_strId.isEmpty()) {
            try {
                nFolderDbId = Integer.parseInt(m_strId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

		return new NoteFolderDataManager.NoteFolderData(nFolderDbId, m_strFolderName, 0);
	}
	
	public int getMemoFolderSize()
	{
		if(m_MemoFolderBuffer == null)
		{
			makeMemoBuffer();
		}
		
		return m_MemoFolderBuffer.length;
	}

	public boolean hasId()
	{
		// Null, empty and "0" all count as having no id.
		return m_strId != null && m_strId.length() != 0 && !m_strId.equals("0");
	}
	
	public String getId()
	{
		return m_strId;
	}
	
	public boolean hasRemainData()
	{
		// The buffer must already be built by getData or getMemoFolderSize.
		return m_MemoFolderBuffer.length - m_nSrcPos > 0;
	}
}
