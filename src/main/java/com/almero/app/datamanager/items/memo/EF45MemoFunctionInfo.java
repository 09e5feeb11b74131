/*
 * Answers the memo capability query with count 1, status 0 and the maximum memo length, which
 * loadData sets to 10000 just before the write; a subclass may override loadData.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;

public class EF45MemoFunctionInfo extends MemoFunctionInfo {
    protected short m_nMaxMemoLength;
    
    @Override
    DataProperties getData() {
        short nItemCount = 1, nItemStatus = 0;
        
        loadData();
        
        ByteArray rspArray = new ByteArray();        
        rspArray.add(nItemCount); rspArray.add(nItemStatus);
        rspArray.add(m_nMaxMemoLength);

        DataProperties properties = new DataProperties();
        properties.setResponsePacket(rspArray.get());
        return properties;
    }

    protected void loadData() {
        m_nMaxMemoLength = 10000;
    }
}
