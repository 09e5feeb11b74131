/*
 * Sends the list of memo-folder ids across as many response packets as it takes. A fresh request
 * (isAck false) reloads every id from the note folder data manager into length-prefixed structs
 * and rewinds m_nPos, while an ack call keeps m_nPos and resumes where the last packet stopped.
 * Each packet carries item count, status, total id count and how many ids it holds, then those
 * ids.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.notedm.NoteFolderDataManager;

import java.util.ArrayList;

public class EF45MemoFolderInfo extends MemoFolderInfo {
    /**
     * Holds one folder id in wire form: a short length followed by the id's decimal digits.
     */
    class MemoFolderId {
        short m_nMemoFolderIdLength;
        byte[] m_MemoFolderId;
        
        public MemoFolderId(short nMemoFolderIdLength, byte[] memoFolderId) {
            m_nMemoFolderIdLength = nMemoFolderIdLength;
            m_MemoFolderId = memoFolderId;
        }
        public byte[] getData() {
            ByteArray byteArray = new ByteArray();
            byteArray.add(m_nMemoFolderIdLength); byteArray.add(m_MemoFolderId);
            return byteArray.get();
        }
        /**
         * Counts the two length bytes plus the id bytes, so folder 12, sent as "12", takes 4
         * bytes.
         */
        public short getDataSize() {
            return (short)(m_MemoFolderId.length + 2);
        }
    }
    
    protected short m_nMemoFolderIdCount;
    protected MemoFolderId[] m_MemoFolderId;
    /**
     * Index of the next id to send; it survives between calls so an ack continues the same list.
     */
    protected int m_nPos;
    
    @Override
    DataProperties getData(boolean isAck) {
        int nRemainResSize = PlainItemConstant.getResponseSize() - 12;
        
        short nItemCount = 1, nItemStatus = 0;
        
        ByteArray rspArray = new ByteArray();
        DataProperties properties = new DataProperties();
        
        if (!isAck) {
            // 접근 불가가 발생하면 어떻게 할 것인가?
            loadMemoFolderIdInfo();
            m_nPos = 0;
        }
        
        rspArray.add(nItemCount); nRemainResSize -= 2;
        rspArray.add(nItemStatus); nRemainResSize -= 2;
        rspArray.add(m_nMemoFolderIdCount);
        short nSendedMemoFolderIdCnt = 0;
        // Placeholder for the sent count, overwritten at byte offset 6, behind the three earlier
        // shorts, once the loop knows the value.
        rspArray.add(nSendedMemoFolderIdCnt); nRemainResSize -= 2;
        
        while (m_nPos < m_nMemoFolderIdCount) {
            int nMemoFolderIdStructLength = m_MemoFolderId[m_nPos].getDataSize();
            // An id that no longer fits ends this packet; the more and ack flags ask for another
            // call, which starts again at this same id.
            if (nRemainResSize < nMemoFolderIdStructLength) {
                properties.setMoreFlag(true);
                properties.setAck(true);
                break;
            } else {
                rspArray.add(m_MemoFolderId[m_nPos].getData());
                nRemainResSize -= nMemoFolderIdStructLength;
                m_nPos++;
                nSendedMemoFolderIdCnt++;
            }
        }
        
        rspArray.addToPos(nSendedMemoFolderIdCnt, 6);
        properties.setResponsePacket(rspArray.get());
        
        return properties;
    }
    
    protected void loadMemoFolderIdInfo() {
        NoteFolderDataManager manager = DataManagerUtil.getNoteFolderDM();
        // Stays 0 when the manager is absent, so the send loop writes no ids.
        m_nMemoFolderIdCount = 0;
        if (manager != null) {
            ArrayList<Integer> arrayListFolderIds = manager.GetIDList();
            // Narrowed to a short because the count field on the wire is two bytes.
            m_nMemoFolderIdCount = (short)arrayListFolderIds.size();
            int nCnt = 0;
            m_MemoFolderId = new MemoFolderId[m_nMemoFolderIdCount];
            for (int nFolderId : arrayListFolderIds) {
                String strFolderId = Integer.toString(nFolderId);
                short nFolderIdLength = (short)strFolderId.length();
                m_MemoFolderId[nCnt] = new MemoFolderId(nFolderIdLength, strFolderId.getBytes());
                nCnt++;
            }
        }
    }
}
