/*
 * Gives one shared memo field description, built on the first request for START_VER or EF45 and
 * returned for every later call, whatever version is then passed.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MemoField extends Item {
	private static MemoField _memoField = null;
	
	static MemoField getMemoField(MemoVer memoVer) {
		if( _memoField == null ) {
			if( memoVer == MemoVer.START_VER ) {
			    // Plain Memo Field Info.
				_memoField = new PlainMemoField();
			} else if( memoVer == MemoVer.EF45 ) {
			    // EF45 Memo Field Info.
				_memoField = new EF45MemoField();
			}
		}
		
		return _memoField;
	}
	
	/* Abstract Method */
	abstract DataProperties getData();
	
}
