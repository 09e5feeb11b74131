/*
 * Lazily created shared media scanner, always a DmMediaScannerICS; unInit drops it, so the next
 * getInstance makes a fresh one with empty path state.
 */
package com.almero.app.datamanager.items.media;

import android.content.Context;

public abstract class DmMediaScanner {
	private static DmMediaScanner mDmMediaScanner = null;
	
	public static DmMediaScanner getInstance() {
		if(mDmMediaScanner == null) {
			mDmMediaScanner = new DmMediaScannerICS();
		}
		return mDmMediaScanner;
	}
	
	public static void unInit() {
		mDmMediaScanner = null;
	}
	
	abstract void setPath(String path);
	abstract void scanMedia();
	public abstract void scanAllStorage(Context context);
}
