/*
 * Holds one shared memo info object, created on the first request for START_VER or EF45 and then
 * returned for every call, whatever version is passed.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MemoInfo extends Item {
	private static MemoInfo _memoInfo = null;

	static MemoInfo getMemoInfo(MemoVer memoVer) {
		if( _memoInfo == null ) {
			if( memoVer == MemoVer.START_VER ) {
				_memoInfo = new PlainMemoInfo();
			} else if( memoVer == MemoVer.EF45 ) {
				_memoInfo = new EF45MemoInfo();
			}
		}
		
		return _memoInfo;
	}
	
	/* Abstract Method */
	abstract DataProperties getData(boolean bAck);

}
