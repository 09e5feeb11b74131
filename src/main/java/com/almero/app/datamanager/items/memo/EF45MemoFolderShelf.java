/*
 * Serves delete, list, single-fetch and save requests for memo folders, translating between
 * request packets and the note folder data manager. Listing pages every folder out, keeping the
 * folder array and position in fields so ack calls continue, and a single fetch keeps its folder
 * in m_MemoFolder so its data can be split across acks. A multi-folder save parses every item
 * before touching the manager, while a single folder goes to setDataItem, which gathers chunks in
 * m_TempBuf until the last arrives. m_MemoFolderArray is written by both getData and setData, so a
 * multi-folder save between a list request and its acks replaces the array those acks read.
 */
package com.almero.app.datamanager.items.memo;

import android.util.Log;

import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.notedm.NoteFolderDataManager;
import com.almero.app.notedm.NoteFolderDataManager.NoteFolderData;

import java.util.ArrayList;

public class EF45MemoFolderShelf extends MemoFolderShelf {
    
    /**
     * Folders being paged out by getData or parsed by setData; an entry is null where the
     * manager's list held a null.
     */
    protected EF45MemoFolder[] m_MemoFolderArray;
    protected EF45MemoFolder m_MemoFolder;
    /**
     * Array length for the current listing; with m_nMemoFolderPos it decides whether more packets
     * remain.
     */
    protected int m_nTotalMemoFolderCnt;
    protected int m_nMemoFolderPos;
    /**
     * Collects the chunks of one folder item in setDataItem until a non-ack call completes it;
     * null between items.
     */
    protected ByteArray m_TempBuf;

    @Override
    DataProperties deleteData(byte[] packet) {
        // Item data starts at byte offset 10 with the number of ids to delete.
        ByteArray reqArray = new ByteArray(packet, 10);
        short nReqItemCount = reqArray.getShort();
        short nItemCnt = 0;
        ByteArray rspArray = new ByteArray();   
        // Placeholder count, overwritten at offset 0 with the number of ids actually processed.
        rspArray.add(nItemCnt);
        DataManagerUtil.writeLog("nReqItemCount is "+ nReqItemCount);
        
        NoteFolderDataManager manager = DataManagerUtil.getNoteFolderDM();
        if (manager != null) {
            for (int i = 0 ; i < nReqItemCount ; i++) {
                short nIdLength = reqArray.getShort();
                // A length outside the packet stops the loop; ids already deleted stay in the
                // response and in the count.
                if (!isLengthInPacket(nIdLength, packet)) {
                    break;
                }
                String strId = reqArray.getString(nIdLength);
                DataManagerUtil.writeLog("ID is "+ strId);
                
                // The absolute value of Delete's result becomes the item status, and each item
                // echoes status, id length and id.
                short nItemStatus = (short)Math.abs(manager.Delete(Integer.parseInt(strId)));
                DataManagerUtil.writeLog("Status is "+ nItemStatus);
                nItemCnt++;
                rspArray.add(nItemStatus);
                rspArray.add(nIdLength); rspArray.add(strId, nIdLength);
                DataManagerUtil.writeLog("ID is "+ strId);
            }
        }
        rspArray.addToPos(nItemCnt, 0);
        DataProperties properties = new DataProperties();
        properties.setResponsePacket(rspArray.get());
        return properties;
    }
    
    @Override
    DataProperties getData(byte[] packet, boolean isAck) {
        int nRemainResSize = PlainItemConstant.getResponseSize() - 14;
        
        // Only a fresh request rebuilds the folder list and rewinds; an ack call reuses both so
        // paging carries on.
        if (!isAck) {
            NoteFolderDataManager manager = DataManagerUtil.getNoteFolderDM();
            m_nTotalMemoFolderCnt = 0;
            if (manager != null) {
                ArrayList<NoteFolderData> arrayListNoteFolderData = manager.GetAllDataList();
                m_nTotalMemoFolderCnt = arrayListNoteFolderData.size();
                m_MemoFolderArray = new EF45MemoFolder[m_nTotalMemoFolderCnt];
                for (int i = 0 ; i < m_nTotalMemoFolderCnt ; i++) {
                    NoteFolderData nfd = arrayListNoteFolderData.get(i);
                    if (nfd != null) {
                        m_MemoFolderArray[i] = new EF45MemoFolder(nfd);
                    } else {
                        m_MemoFolderArray[i] = null;
                    }
                }
            }
            m_nMemoFolderPos = 0;
        }
        
        DataProperties properties = new DataProperties();
        ByteArray rspArray = new ByteArray();
        short nItemCnt = 0;
        rspArray.add(nItemCnt);
        short nItemStatus = 0;
        
        for (int i = m_nMemoFolderPos ; i < m_nTotalMemoFolderCnt ; i++) {
            // A null entry is logged and skipped, and the position moves past it so it is never
            // retried.
            if (m_MemoFolderArray[i] == null) {
                Log.e("DM-DEBUG", "m_MemoFolderArray[i] is null. i is " + i);
                m_nMemoFolderPos++;
                continue;
            }
            int nMemoFolderItemSize = m_MemoFolderArray[i].getMemoFolderSize();
            // Reserves the two-byte status that precedes each folder block.
            nRemainResSize -= 2;
            if (nRemainResSize < nMemoFolderItemSize) {
                // With nothing written yet, a folder that does not fit is sent in part rather than
                // not at all, so a folder larger than a whole packet still goes out; with items
                // already written the loop stops and leaves it for the next packet.
                if (nItemCnt == 0) {
                    // The first folder that does not fit is sent in parts, continued on ack
                    rspArray.add(nItemStatus);
                    // The block is limited to two bytes less than what remains. If the folder
                    // still has data, the position is not advanced and only ack is set, so the
                    // next ack call asks this same folder object again; otherwise the position
                    // moves on and more is flagged only if folders remain.
                    byte[] memoFolderItemBlock = m_MemoFolderArray[i].getData(nRemainResSize - 2);
                    rspArray.add(memoFolderItemBlock);
                    if (m_MemoFolderArray[i].hasRemainData()) {
                        properties.setAck(true);
                    } else {
                        m_nMemoFolderPos++;
                        if (m_nMemoFolderPos < m_nTotalMemoFolderCnt) {
                            properties.setMoreFlag(true);
                            properties.setAck(true);
                        }
                    }
                    nItemCnt++;
                    rspArray.addToPos(nItemCnt, 0);
                    properties.setResponsePacket(rspArray.get());
                    return properties;
                } else {
                    // 강제로 제대로 쓰지 못할때는 여기서 나갈거니까
                    break; 
                }
            }
            // The folder fits, so its whole block is taken and the budget shrinks by the block's
            // actual length; for a response size of 1000, the first folder sees 986 minus 2 for
            // status.
            byte[] memoFolderItemBlock = m_MemoFolderArray[i].getData(nRemainResSize);
            rspArray.add(nItemStatus);
            rspArray.add(memoFolderItemBlock);
            nRemainResSize -= memoFolderItemBlock.length;
            m_nMemoFolderPos++;
            nItemCnt++;
        }
        // The count is patched at offset 0, and more and ack are set while unsent folders remain,
        // for example position 3 of 5.
        rspArray.addToPos(nItemCnt, 0);
        if (m_nMemoFolderPos < m_nTotalMemoFolderCnt) {
            properties.setMoreFlag(true);
            properties.setAck(true);
        }
        properties.setResponsePacket(rspArray.get());
        return properties;
    }
    
    @Override
    DataProperties getDataItem(byte[] packet, boolean isAck) {
        // Sixteen bytes below the response size is the most one folder block may take per packet.
        int nMaxSize = PlainItemConstant.getResponseSize() - 16;

        if (!isAck) {
            // The requested id sits at offset 12 as a short length then the id string, which is
            // parsed as an int for the lookup.
            ByteArray reqArray = new ByteArray(packet, 12);
            int nFolderIdLength = reqArray.getShort();
            String strFolderId = reqArray.getString(nFolderIdLength);
            
            NoteFolderDataManager manager = DataManagerUtil.getNoteFolderDM();
            // Cleared first so that a missing manager and an unknown id both end in the status 6
            // reply.
            m_MemoFolder = null;
            if (manager != null) {
                NoteFolderData nfd = manager.GetDatabyID(Integer.parseInt(strFolderId));
                if (nfd != null) {
                    m_MemoFolder = new EF45MemoFolder(nfd);
                } else {
                    m_MemoFolder = null;
                }
            }
        }
        
        DataProperties properties = new DataProperties();
        ByteArray rspArray = new ByteArray();
        if (m_MemoFolder == null) {
            short nItemCnt = 0;
            rspArray.add(nItemCnt);
            short nItemStatus = 6; // this id is not exist
            rspArray.add(nItemStatus);
        } else {
            short nItemCnt = 1;
            rspArray.add(nItemCnt);
            short nItemStatus = 0;
            rspArray.add(nItemStatus);
            byte[] memoFolderItemBlock = m_MemoFolder.getData(nMaxSize);
            rspArray.add(memoFolderItemBlock);
            // A folder larger than nMaxSize sets ack; the next ack call skips the lookup and
            // continues from the same m_MemoFolder.
            if (m_MemoFolder.hasRemainData()) {
                properties.setAck(true);
            }
        }
        properties.setResponsePacket(rspArray.get());
        return properties;
    }
    
    @Override
    DataProperties setData(byte[] packet, boolean isAck) {
        ByteArray reqArray = new ByteArray(packet, 10);
        // The item count sits at offset 10; exactly one item goes through the chunked single-item
        // path.
        short nItemCount = reqArray.getShort();
        
        DataProperties properties;
        if (nItemCount == 1) {
            properties = setDataItem(packet, isAck);
        } else if (nItemCount < 0 || nItemCount * 6 > packet.length - 12) {
            properties = new DataProperties();
            properties.setResponsePacket(new ByteArray().get());
        } else {
            // Every item is parsed before the manager is called, so a bad length anywhere in the
            // packet returns with no folder changed.
            m_MemoFolderArray = new EF45MemoFolder[nItemCount];
            
            for (int i = 0 ; i < nItemCount ; i++) {
                short nIdLength = reqArray.getShort();
                if (!isLengthInPacket(nIdLength, packet)) {
                    properties = new DataProperties();
                    properties.setResponsePacket(new ByteArray().get());
                    return properties;
                }
                String strId = reqArray.getString(nIdLength);
                short nFolderNameLength = reqArray.getShort();
                if (!isLengthInPacket(nFolderNameLength, packet)) {
                    properties = new DataProperties();
                    properties.setResponsePacket(new ByteArray().get());
                    return properties;
                }
                String strFolderName = reqArray.getString(nFolderNameLength);
                short nProp = reqArray.getShort();
                m_MemoFolderArray[i] = new EF45MemoFolder(nIdLength, strId, nFolderNameLength, strFolderName, nProp);
            }

            properties = new DataProperties();
            ByteArray rspArray = new ByteArray();
            
            NoteFolderDataManager manager = DataManagerUtil.getNoteFolderDM();
            // Without the manager the reply is only a zero count.
            rspArray.add(manager != null ? nItemCount : (short)0); // item count
            if (manager != null) {
                for (int i = 0 ; i < nItemCount ; i++) {
                    short nItemStatus;
                    String strFolderId;
                    // A folder carrying an id is updated, with status the absolute value of
                    // Update's result; otherwise it is inserted, and a non-negative Insert result
                    // is the new id with status 0.
                    if (m_MemoFolderArray[i].hasId()) {
                        // UPDATE
                        strFolderId = m_MemoFolderArray[i].getId();
                        NoteFolderData nfd = m_MemoFolderArray[i].getNoteFolderData();
                        nItemStatus = (short)Math.abs(manager.Update(nfd));
                    } else {
                        // INSERT
                        NoteFolderData nfd = m_MemoFolderArray[i].getNoteFolderData();
                        int nIdStatus = manager.Insert(nfd);
                        if (nIdStatus >= 0) {
                            nItemStatus = 0;
                        } else {
                            nItemStatus = (short)Math.abs(nIdStatus);
                        }
                        // The id string is Insert's raw result, so an insert returning -2 answers
                        // status 2 with id "-2", and one returning 17 answers status 0 with id
                        // "17".
                        strFolderId = Integer.toString(nIdStatus);
                    }
                    // 성공시에도 id가 리턴
                    rspArray.add(nItemStatus);
                    rspArray.add((short)strFolderId.length()); rspArray.add(strFolderId, strFolderId.length());
                }
            }
            properties.setResponsePacket(rspArray.get());
        }
        return properties;
    }
    
    @Override
    DataProperties setDataItem(byte[] packet, boolean isAck) {
        // The short at offset 2, less 14, is taken as this chunk's item length; the data itself
        // starts at offset 12, after skipping 8 more bytes.
        ByteArray reqArray = new ByteArray(packet, 2);
        short nItemLength = (short)(reqArray.getShort() - 14);
        // A length outside 0 to packet length minus 12 drops any partial item and answers a zero
        // count.
        if (nItemLength < 0 || nItemLength > packet.length - 12) {
            m_TempBuf = null;
            DataProperties emptyProperties = new DataProperties();
            ByteArray emptyArray = new ByteArray();
            emptyArray.add((short)0); // item count
            emptyProperties.setResponsePacket(emptyArray.get());
            return emptyProperties;
        }
        reqArray.movePosition(8);
        byte[] memoFolderItemBlock = reqArray.getBytes(nItemLength);
        
        // Chunks are appended in arrival order, and m_TempBuf carries them across calls.
        if (m_TempBuf == null) {
            m_TempBuf = new ByteArray();
            m_TempBuf.add(memoFolderItemBlock);
        } else {
            m_TempBuf.add(memoFolderItemBlock);
        }
        
        ByteArray rspArray = null;
        DataProperties properties = new DataProperties();
        // isAck true means more chunks follow: only the ack flag is set and no response packet is
        // written. A non-ack call parses the whole buffer and clears it for the next item.
        if (!isAck) {
            m_MemoFolder = new EF45MemoFolder(m_TempBuf);
            m_TempBuf = null;
            
            NoteFolderDataManager manager = DataManagerUtil.getNoteFolderDM();
            if (manager != null) {
                short nItemStatus;
                DataManagerUtil.writeLog("id length - " + m_MemoFolder.m_nIdLength);
                DataManagerUtil.writeLog("id - " + m_MemoFolder.m_strId);
                DataManagerUtil.writeLog("name length - " + m_MemoFolder.m_nFolderNameLength);
                DataManagerUtil.writeLog("name - " + m_MemoFolder.m_strFolderName);
                DataManagerUtil.writeLog("prop - " + m_MemoFolder.m_nProp);
                // The property from the request is logged and then forced to 0 before saving.
                m_MemoFolder.m_nProp = 0;
                DataManagerUtil.writeLog("prop - " + m_MemoFolder.m_nProp);
                String strFolderId;
                if (m_MemoFolder.hasId()) {
                    // UPDATE
                    strFolderId = m_MemoFolder.getId();
                    NoteFolderData nfd = m_MemoFolder.getNoteFolderData();
                    // Update's absolute result is narrowed to a byte before the short, so only 0
                    // to 127 pass unchanged; 200 would go out as -56.
                    nItemStatus = (short)(byte)Math.abs(manager.Update(nfd));
                } else {
                    // INSERT
                    NoteFolderData nfd = m_MemoFolder.getNoteFolderData();
                    int nIdStatus = manager.Insert(nfd);
                    if (nIdStatus >= 0) {
                        nItemStatus = 0;
                    } else {
                        nItemStatus = (short)Math.abs(nIdStatus);
                    }
                    // As in setData, a negative Insert result is sent both as the status and, in
                    // text, as the id.
                    strFolderId = Integer.toString(nIdStatus);
                }
                // 성공시에도 id가 리턴
                short nItemCnt = 1;
                rspArray = new ByteArray();
                rspArray.add(nItemCnt);
                rspArray.add(nItemStatus); 
                rspArray.add((short)strFolderId.length()); rspArray.add(strFolderId, strFolderId.length());
            } else {
                rspArray = new ByteArray();
                rspArray.add((short)0); // item count
            }
        } else {
            properties.setAck(true);
        }
        // On an ack chunk rspArray stays null, so no response packet is set.
        if (rspArray != null)
            properties.setResponsePacket(rspArray.get());
        
        return properties;
    }
    
    /**
     * Bounds a length by the whole packet size rather than by the bytes left after the read
     * cursor, and rejects negatives.
     */
    private static boolean isLengthInPacket(int nLength, byte[] packet) {
        return nLength >= 0 && nLength <= packet.length;
    }
}
