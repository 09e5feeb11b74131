/*
 * Declares memo-folder read, write and delete operations on request packets and hands out one
 * shared instance, created on the first EF45 request and reused for whatever version is passed
 * later.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MemoFolderShelf {
       private static MemoFolderShelf m_MemoFolderShelf = null;
       
       /**
        * Until an EF45 call arrives, every call returns null and nothing is cached.
        */
       static MemoFolderShelf getMemoFolderShelf(MemoVer version) {
               if( m_MemoFolderShelf == null ) {
                       if( version == MemoVer.EF45 ) {
                               m_MemoFolderShelf = new EF45MemoFolderShelf();
                       }
               }
               
               return m_MemoFolderShelf;
       }

       /* Abstract Method */
       abstract DataProperties getDataItem(byte[] szRequest, boolean bAck);

       abstract DataProperties getData(byte[] szRequest, boolean bAck);
       
       abstract DataProperties setDataItem(byte[] szRequest, boolean bAck);
       
       abstract DataProperties setData(byte[] szRequest, boolean bAck);
       
       abstract DataProperties deleteData(byte[] szRequest);

}
