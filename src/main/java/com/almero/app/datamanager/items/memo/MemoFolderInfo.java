/*
 * Holds one shared memo-folder info object, created on the first EF45 request and then returned
 * for any version passed; START_VER before that gets null.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MemoFolderInfo {
       private static MemoFolderInfo m_MemoFolderInfo = null;
       
       static MemoFolderInfo getMemoFolderInfo(MemoVer memoVer) {
               if( m_MemoFolderInfo == null ) {
                       if( memoVer == MemoVer.EF45 )
                               m_MemoFolderInfo = new EF45MemoFolderInfo();
               }
               return m_MemoFolderInfo;
       }
       
       abstract DataProperties getData(boolean bAck);


}
