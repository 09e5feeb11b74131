/*
 * Sends the ids of stored memos in pages, each id as a two-byte short. A fresh call (isAck false)
 * calls loadUserCount, reloads the id array and rewinds m_nPos, while ack calls resume from
 * m_nPos. Each packet holds item count, status, total used count and the number of ids it carries.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.notedm.NoteDataManager;

public class EF45MemoInfo extends PlainMemoInfo {

    protected int m_nRemainResSize;
    protected int[] m_nIdList;
    protected int m_nPos;
    
    @Override
    public DataProperties getData(boolean isAck) {

        DataManagerUtil.writeLog("EF45MemoInfo - getData");
        
        // Recomputed on each call so every packet starts with the full budget: a response size of
        // 100 gives 88, minus 8 header bytes leaves 80, room for 40 ids.
        m_nRemainResSize = PlainItemConstant.getResponseSize() - 12;
        _itemCount = 0x01; _status = 0x00;
        
        ByteArray rspArray = new ByteArray();
        DataProperties properties = new DataProperties();
        
        if (!isAck) {
            // 접근 불가가 발생하면 어떻게 할 것인가?
            loadUserCount();
            loadIdList();
            m_nPos = 0;
        }
        
        rspArray.add(_itemCount); m_nRemainResSize -= 2;
        rspArray.add(_status); m_nRemainResSize -= 2;
        rspArray.add(_usedCount); m_nRemainResSize -= 2;
        short nSendedMemoIdCnt = 0;
        rspArray.add(nSendedMemoIdCnt); m_nRemainResSize -= 2;

        // The bound is _usedCount, so the loop relies on m_nIdList holding at least that many
        // entries.
        while (m_nPos < _usedCount) {
            short nMemoIdLength = 0x02;
            if (m_nRemainResSize < nMemoIdLength) {
                properties.setMoreFlag(true);
                // ack로 나가려고 할 경우에는 set ack를 하도록 한다.
                properties.setAck(true);
                break;
            } else {
                // Each int id is narrowed to a short, so only its low 16 bits go out.
                rspArray.add((short)m_nIdList[m_nPos]); m_nRemainResSize -= nMemoIdLength;
                m_nPos++;
                nSendedMemoIdCnt++;
            }
        }
        // The sent count replaces the placeholder at offset 6, behind the three earlier shorts.
        rspArray.addToPos(nSendedMemoIdCnt, 6);
        
        properties.setResponsePacket(rspArray.get());
        return properties;
    }
    
    protected void loadIdList() {
        NoteDataManager manager = DataManagerUtil.getNoteDM();
        if (manager != null) {
            m_nIdList = manager.GetIDList();
        } else {
            m_nIdList = new int[0];
        }
    }
}
