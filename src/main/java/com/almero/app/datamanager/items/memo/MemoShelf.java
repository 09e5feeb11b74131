/*
 * Declares memo read, write and delete operations on request packets and keeps one shared shelf,
 * picked by the version of the first call and then returned whatever version is passed later.
 */
package com.almero.app.datamanager.items.memo;

import com.almero.app.datamanager.protocol.DataProperties;

public abstract class MemoShelf {
	private static MemoShelf _memoShelf = null;
	
	static MemoShelf getMemoShelf(MemoVer memoVer) {
		if( _memoShelf == null ) {
			if( memoVer == MemoVer.START_VER ) {
				_memoShelf = new PlainMemoShelf();
			} else if( memoVer == MemoVer.EF45 ) {
				_memoShelf = new EF45MemoShelf();
			}
		}
		
		return _memoShelf;
	}

    /**
     * Returns the cached shelf without creating one, so it is null until the versioned lookup has
     * run.
     */
    static MemoShelf getMemoShelf() {
        return _memoShelf;
    }
	
	/* Abstract Method */
	abstract DataProperties getData(byte[] szRequest, boolean bAck);
	abstract DataProperties getDataBlock(byte[] szRequest);
	abstract DataProperties getDataItem(byte[] szRequest, boolean bAck);
	
	abstract DataProperties setData(byte[] szRequest, boolean bAck);
	abstract DataProperties setDataItem(byte[] szRequest, boolean bAck);
	abstract DataProperties setRemainData(byte[] szRequest);
	
	abstract DataProperties deleteData(byte[] szRequest);

}
