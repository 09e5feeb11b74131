/*
 * Serves memo requests for the EF45 memo version by turning packed request bytes into note-manager
 * calls and packing the results into response packets returned in DataProperties. Reads page
 * through every note across calls: a call with bAck false snapshots all notes into m_MemoArray,
 * and later acked calls continue from m_nMemoPos, splitting a memo too big for one packet over
 * several. Writes either parse many records at once or, for a single record, gather its blocks in
 * m_TempBuf until the last block arrives, then update an existing note or insert a new one. Each
 * response starts with a 2-byte item count that is patched once the items are known.
 */
package com.almero.app.datamanager.items.memo;

import android.database.CursorIndexOutOfBoundsException;
import android.util.Log;

import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.notedm.NoteDataManager;

import java.util.ArrayList;

public class EF45MemoShelf extends MemoShelf {
    
    /**
     * Snapshot of all notes, built by a non-acked getData and then paged through; setData also
     * refills it with parsed records.
     */
    protected EF45Memo[]  m_MemoArray;
    /**
     * Memo being sent block by block by getDataItem, or the memo setDataItem assembles from its
     * collected blocks.
     */
    protected EF45Memo    m_Memo;
    /**
     * Index of the next memo getData sends; it stays put while a memo is only partly sent, so the
     * next acked call resumes that same memo.
     */
    protected int         m_nMemoPos;
    /**
     * Number of slots in the snapshot, 0 when there is no note manager.
     */
    protected int         m_nTotalMemoCnt;

    /**
     * Collects item blocks across setDataItem calls until the final block; it is null between
     * items.
     */
    protected ByteArray   m_TempBuf;

    /**
     * Deletes each id listed in the request and answers with a count followed by a status/id pair
     * for each delete that returned. An id whose Delete throws CursorIndexOutOfBoundsException is
     * logged and left out of both the pairs and the count. With no note manager the reply is a
     * zero count only.
     */
    @Override
    DataProperties deleteData(byte[] szRequest) {
        // Request Packet Parsing
        ByteArray request = new ByteArray(szRequest, 10);
        // Number of 2-byte ids that follow in the request.
        short nReqItemCount = request.getShort();
        short nItemCnt = 0;
        short nStatus = 0;
        short nId = 0;
        int nReturnCode = 0;

        ByteArray response = new ByteArray();
        // Placeholder count, overwritten at position 0 once the loop knows how many pairs were
        // added.
        response.add(nItemCnt);

        NoteDataManager nDM = DataManagerUtil.getNoteDM();
        if( nDM != null ) {
            for( int nCnt=0; nCnt < nReqItemCount; nCnt++ ) {
                nId = request.getShort();
                try {
                    nReturnCode = nDM.Delete(nId);
                    // Status is the absolute return code cut to its low byte, so -3 becomes 3 and
                    // 300 becomes 44.
                    nStatus = (short) (byte) Math.abs(nReturnCode);
                    nItemCnt++;

                    // Response Packet Adding
                    // nItemStatus - 2bytes (ITEM STATUS)
                    response.add(nStatus);
                    // nReqItemId - 2bytes (ITEM ID)
                    response.add(nId);
                    
                } catch (CursorIndexOutOfBoundsException e) {
                    DataManagerUtil.writeLog("deleteData() - CursorIndexOutOfBoundsException");
                    e.printStackTrace();                    
                }
            }
        }
        
        // Delete function response packet
        // nItemCnt - 2bytes (# of deleted items)
        response.addToPos(nItemCnt, 0);

        DataProperties dp = new DataProperties();
        dp.setResponsePacket(response.get());
        
        return dp;
    }

    /**
     * Pages every note into response packets. A non-acked call takes a fresh snapshot and restarts
     * at the first memo; an acked call continues from m_nMemoPos with the snapshot already held,
     * so a non-acked call has to come first.
     */
    @Override
    DataProperties getData(byte[] szRequest, boolean bAck) {
        short nStatus = 0;
        // Byte budget for item statuses and data in one packet: the response size less 14 bytes.
        int nRemainResSize = PlainItemConstant.getResponseSize() - 14;

        // Create Memo
        if( !bAck ) {
            NoteDataManager nDM = DataManagerUtil.getNoteDM();

            m_nTotalMemoCnt = 0;
            if( nDM != null ) {
                ArrayList<NoteDataManager.NoteData> arrayListNoteData = nDM.GetAllDataList();
                m_nTotalMemoCnt = arrayListNoteData.size();
                m_MemoArray = new EF45Memo[m_nTotalMemoCnt];
                
                NoteDataManager.NoteData nd;
                for( int nCnt=0; nCnt < m_nTotalMemoCnt; nCnt++ ) {
                    nd = arrayListNoteData.get(nCnt);
                    if( nd != null ) {
                        m_MemoArray[nCnt] = new EF45Memo(nd);
                    } else {
                        // Null notes keep their slot so indexes stay aligned with the list; the
                        // paging loop skips them.
                        m_MemoArray[nCnt] = null;
                    }
                }
            } else {
                m_nTotalMemoCnt = 0;
                nStatus = 6;
            }
            m_nMemoPos = 0;
        }

        DataProperties dp = new DataProperties();
        
        ByteArray response = new ByteArray();
        
        // Value of item count in Response packet
        short nItemCnt = 0;
        response.add(nItemCnt);

        int nMemoItemSize;
        byte[] szBlock;
        
        // If the response size is 100 the budget is 86: a 50-byte memo costs 2 plus 50 and leaves
        // 34; a following 40-byte memo no longer fits once its 2 status bytes are taken (32 < 40),
        // so the loop stops and the more flag asks for another call.
        for( int nCnt=m_nMemoPos; nCnt < m_nTotalMemoCnt; nCnt++ ) {
            // Skipped null slots still advance m_nMemoPos so the more-data check at the end does
            // not wait on them.
            if( m_MemoArray[nCnt] == null ) {
                Log.e("DM-DEBUG", "m_MemoArray[i] == null");
                m_nMemoPos++;
                continue;
            }
            
            nMemoItemSize = m_MemoArray[nCnt].getMemoSize();
            
            // Reserve this item's 2 status bytes before comparing the memo size with what is left.
            nRemainResSize -= 2;
            
            // Check remained response packet's size.
            if( nRemainResSize < nMemoItemSize ) {
                // Send currently accumulated packet data.
                if( nItemCnt == 0 ) {
                    // Send remained data of memo item.
                    response.add(nStatus);
                    // The memo is the first item and still too big, so only as much of it as fits
                    // is sent, and this packet ends with that single partial item.
                    szBlock = m_MemoArray[nCnt].getData(nRemainResSize);
                    response.add(szBlock);
                    
                    // While data remains, m_nMemoPos is not advanced, so the next acked call
                    // resumes the same memo, with both flags set.
                    if( m_MemoArray[nCnt].hasRemainData() ) {
                        dp.setMoreFlag(true);
                        dp.setAck(true);
                    } else {
                        // Fully sent: move on, and ask for another acked call only if memos
                        // remain.
                        m_nMemoPos++;
                        DataManagerUtil.writeLog("m_nMemoPos2 - " + m_nMemoPos);
                        if( m_nMemoPos < m_nTotalMemoCnt ) {
                            dp.setMoreFlag(true);
                            dp.setAck(true);
                        }
                    }

                    nItemCnt++;
                    // nItemCnt - 2bytes (# of response items)
                    response.addToPos(nItemCnt, 0);
                    dp.setResponsePacket(response.get());

                    return dp;
                } else {
                    // Other items already fill this packet, so this memo waits, whole, for the
                    // next call.
                    break;
                }
            } else {
                // Add memo item in response packet
                szBlock = m_MemoArray[nCnt].getData(nRemainResSize);
                // nItemStatus - 2bytes (ITEM STATUS)
                response.add(nStatus);
                // Items Data
                response.add(szBlock);
                
                // The block's length is taken off the budget so the next memo is measured against
                // what is really left.
                nRemainResSize -= szBlock.length;
                m_nMemoPos++;
                nItemCnt++;
            }
        }

        // nItemCnt - 2bytes (# of response items)
        response.addToPos(nItemCnt, 0);
        
        // More data flag check
        if( m_nMemoPos < m_nTotalMemoCnt ) {
            // Flags ask for another acked call, which resumes at m_nMemoPos.
            dp.setMoreFlag(true);
            dp.setAck(true);
        }
        
        dp.setResponsePacket(response.get());

        return dp;
    }

    @Override
    DataProperties getDataBlock(byte[] szRequest) {
        return null;
    }

    /**
     * Sends one memo chosen by id, in blocks: a non-acked call looks the note up and keeps it in
     * m_Memo, and each acked call sends the next block of that same memo. Each block holds at most
     * the response size less 16 bytes.
     */
    @Override
    DataProperties getDataItem(byte[] szRequest, boolean bAck) {
        int nMemoSize = PlainItemConstant.getResponseSize() - 16;

        // Create Memo
        if( !bAck ) {
            ByteArray request = new ByteArray(szRequest, 12);
            // The 2-byte id is sign-extended into the int passed to GetDataByID.
            int nItemId = request.getShort();
            NoteDataManager nDM = DataManagerUtil.getNoteDM();
            
            m_Memo = null;
            if( nDM != null ) {
                NoteDataManager.NoteData nd = nDM.GetDataByID(nItemId);
                if( nd != null ) {
                    m_Memo = new EF45Memo(nd);
                } else {
                    m_Memo = null;
                }
            }
        }
        
        DataProperties dp = new DataProperties();
        
        ByteArray response = new ByteArray();
        
        // An unknown id, a missing note manager, or an acked call with no memo in progress all get
        // a zero count and reason 6.
        if( m_Memo == null ) {
            // Add count of response item
            short nItemCnt = 0;
            response.add(nItemCnt);
            // Add reason of fail
            short nReason = 6;
            response.add(nReason);
        } else {
            // Add count of response item
            short nItemCnt = 1;
            response.add(nItemCnt);
            // Add item status
            short nStatus = 0;
            response.add(nStatus);
            // Add item data
            byte[] szMemo = m_Memo.getData(nMemoSize);
            response.add(szMemo);
            
            // More data blocks remain.
            if( m_Memo.hasRemainData() ) {
                dp.setAck(true);
                dp.setMoreFlag(true);
            }            
        }
        
        dp.setResponsePacket(response.get());

        return dp;
    }

    /**
     * Saves memos from the request. A count of 1 goes to setDataItem with the whole packet, which
     * handles blocks; any other count is parsed as back-to-back records, and each record is
     * updated or inserted at once, answering with the count and one status/id pair per record.
     */
    @Override
    DataProperties setData(byte[] szRequest, boolean bAck) {
        // getTotalItemCnt
        ByteArray request = new ByteArray(szRequest, 10);
        short nCnt = request.getShort();
        // A negative count is treated as 0, giving an empty record array and, with a note manager,
        // a reply that is just a zero count.
        if( nCnt < 0 ) {
            nCnt = 0;
        }

        DataProperties dp;
        
        if( nCnt == 1 ) {
            dp = setDataItem(szRequest, bAck);
        } else {        
            /* Parsing & Object Allocation */        
            m_MemoArray = new EF45Memo[nCnt];
    
            // Record layout: id and year (2 bytes each), month, day, hour and minute (1 byte
            // each), 2-byte text length and text, 4-byte background colour, 1-byte lock, 2-byte
            // folder-id length and folder id.
            for(int i = 0; i < nCnt; ++i ) {
                short nId = request.getShort();
                short nYear = request.getShort();
                byte nMonth = request.getByte();
                byte nDay = request.getByte();
                byte nHour = request.getByte();
                byte nMinute = request.getByte();
                short nMemoLength = request.getShort();
                // A length that is negative or longer than the whole packet ends parsing; the
                // count shrinks to the records already parsed, so only those are saved and
                // reported.
                if( nMemoLength < 0 || nMemoLength > szRequest.length ) {
                    nCnt = (short) i;
                    break;
                }
                String strMemo = request.getString(nMemoLength);
                int nBGColor = request.getInt();
                byte nLock = request.getByte();
                short nMemoFolderIdLength = request.getShort();
                if( nMemoFolderIdLength < 0 || nMemoFolderIdLength > szRequest.length ) {
                    nCnt = (short) i;
                    break;
                }
                String strMemoFolderId = request.getString(nMemoFolderIdLength);
                
                m_MemoArray[i] = new EF45Memo(nId, nYear, nMonth, nDay, nHour, nMinute, 
                        nMemoLength, strMemo, nBGColor, nLock, nMemoFolderIdLength, strMemoFolderId);
            }
            
            // Parsing & Object Allocation END
            
            dp = new DataProperties();
            
            ByteArray response = new ByteArray();        
            
            NoteDataManager nDM= DataManagerUtil.getNoteDM();
            int nRetCode;
            short nStatus;
            short nId;
            
            // nItemCnt - 2bytes (# of response items): a pair for each memo, or the one zero pair
            // below when there is no note manager.
            response.add(nDM != null ? nCnt : (short)1);
            if( nDM != null ) {
                for(int i = 0; i < nCnt; ++i ) {
                    // Records with an id update that note; the others are inserted and report the
                    // id they receive.
                    if( m_MemoArray[i].hasId() ) {
                        nRetCode = nDM.Update(m_MemoArray[i].getNoteData());
                        // Status is cut the same way as in deleteData: absolute value, low byte
                        // only.
                        nStatus = (short) (byte) Math.abs(nRetCode);
                        nId = m_MemoArray[i].getId();
                    } else {
                        // The int from Insert is cut to 2 bytes before the sign check that
                        // follows, so -5 is reported as status 5 with id 0.
                        nId = (short) nDM.Insert(m_MemoArray[i].getNoteData());
                        // Negative id means Status
                        if( nId < 0 ) {
                            // Insert fail
                            nStatus = (short) (byte) Math.abs(nId);
                            nId = 0;
                        } else {
                            // Insert success
                            nStatus = 0;
                        }
                    }
                    
                    // Add response item
                    // nItemStatus - 2bytes (ITEM STATUS)
                    response.add(nStatus);
                    // nItemId - 2bytes (ITEM ID)
                    response.add(nId);
                }
            } else {
                // Without a note manager, one zero status/id pair is sent whatever the count.
                response.add((short)0);
                response.add((short)0);
            }            
            
            dp.setResponsePacket(response.get());
        }
        
        return dp;
    }

    /**
     * Saves one memo that may arrive over several packets. Each call appends its item block to
     * m_TempBuf; byte 5 of the request tells whether more blocks follow, and only on the final
     * block is the buffer turned into a memo, saved and answered with one status/id pair. Earlier
     * calls return flags only, with no response packet.
     */
    @Override
    DataProperties setDataItem(byte[] szRequest, boolean bAck) {
        // Packet Data Parsing
        // Length of Item Data
        ByteArray request = new ByteArray(szRequest, 2);
        short nItemBlockSize = request.getShort();
        // The size field also counts a 14-byte header, so 114 leaves 100 bytes of item data; a
        // result out of range reads no data.
        nItemBlockSize = (short) (nItemBlockSize - 14);
        if( nItemBlockSize < 0 || nItemBlockSize > szRequest.length ) {
            nItemBlockSize = 0;
        }
        request.movePosition(8);
        byte[] szItemBlock = request.getBytes(nItemBlockSize);
        
        if( m_TempBuf == null ) {
            m_TempBuf = new ByteArray();
            m_TempBuf.add(szItemBlock);
        } else {
            m_TempBuf.add(szItemBlock);
        }
        
        ByteArray response = null;
        DataProperties dp = new DataProperties();
        
        // Remain Data Flag Parsing
        if( szRequest[5] == (byte)0x00 ) {
            // A zero in byte 5 marks the last block: the whole buffer, with every earlier block,
            // becomes the memo and is then dropped so the next item starts empty.
            m_Memo = new EF45Memo(m_TempBuf);
            m_TempBuf = null;
            
            short nStatus = 0;
            int nRetCode;
            // nItemId - 2bytes (ITEM ID)
            short nId = 0;
            
            NoteDataManager nDM= DataManagerUtil.getNoteDM();
            
            if( nDM != null ) {                
                if( m_Memo.hasId() ) {
                    // Update
                    NoteDataManager.NoteData nd = m_Memo.getNoteData();
                    nRetCode = nDM.Update(nd);
                    nStatus = (short) (byte) Math.abs(nRetCode);
                    nId = m_Memo.getId();
                } else {
                    // Insert
                    nId = (short) nDM.Insert(m_Memo.getNoteData());
                    // Negative id means Status
                    if( nId < 0 ) {
                        // Insert fail
                        nStatus = (short) (byte) Math.abs(nId);
                        nId = 0;
                    } else {
                        // Insert success
                        nStatus = 0;
                    }
                }
            }
            // Without a note manager the reply still reports one item, with status 0 and id 0.
            short nItemCnt = 1;
            response = new ByteArray();
            response.add(nItemCnt);
            response.add(nStatus);
            response.add(nId);
        } else {
            // More blocks follow: ask for the next packet and keep the buffer.
            dp.setAck(true);
            dp.setMoreFlag(true);
        }
        
        if( response != null ) {
            dp.setResponsePacket(response.get());
        }

        return dp;
    }

    @Override
    DataProperties setRemainData(byte[] szRequest) {
        return null;
    }

}
