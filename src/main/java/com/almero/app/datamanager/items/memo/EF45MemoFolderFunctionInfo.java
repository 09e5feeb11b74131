/*
 * Answers a memo-folder capability query with four shorts: item count 1, status 0, the maximum
 * folder count and the maximum folder-name length, which getData takes from loadData right before
 * writing them.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;

public class EF45MemoFolderFunctionInfo extends MemoFolderFunctionInfo {
    protected short m_nMaxMemoFolderCount;
    protected short m_nMaxMemoFolderNameLength;
    
    @Override
    DataProperties getData() {
        short nItemCount = 1, nItemStatus = 0;
        
        loadData();
        
        ByteArray rspArray = new ByteArray();
        rspArray.add(nItemCount); rspArray.add(nItemStatus); 
        rspArray.add(m_nMaxMemoFolderCount); rspArray.add(m_nMaxMemoFolderNameLength);
        
        DataProperties properties = new DataProperties();
        properties.setResponsePacket(rspArray.get());
        return properties;
    }
    /**
     * Fixes the limits at 99 folders and a name length of 40; being protected, this is where a
     * subclass can supply other values.
     */
    protected void loadData() {
        m_nMaxMemoFolderCount = 99;
        m_nMaxMemoFolderNameLength = 40;
    }
}
