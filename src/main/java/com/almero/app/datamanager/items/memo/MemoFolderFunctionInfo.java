/*
 * Builds a new memo-folder function info on every call, with nothing cached, for EF45 only;
 * START_VER gets null.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MemoFolderFunctionInfo extends Item {
	
	static MemoFolderFunctionInfo getFunctionInfo(MemoVer memoVer) {
		MemoFolderFunctionInfo info = null;

		if( memoVer == MemoVer.EF45 ) {
			info = new EF45MemoFolderFunctionInfo();
		}
		
		return info;
	}
	
	abstract DataProperties getData();

}
