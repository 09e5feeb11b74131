/*
 * Keeps one shared memo-folder field description, created only when first asked for with EF45;
 * asking with START_VER returns null and caches nothing, so a later EF45 call still creates it.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MemoFolderField extends Item {
       private static MemoFolderField m_MemoFolderField = null;
       
       static MemoFolderField getMemoFolderField(MemoVer memoVer) {
               if( m_MemoFolderField == null ) {
                       if( memoVer == MemoVer.EF45 ) 
                               m_MemoFolderField = new EF45MemoFolderField();
               }
               
               return m_MemoFolderField;
       }
       
       abstract DataProperties getData();


}
