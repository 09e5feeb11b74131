/*
 * setPath collects the directories of written files. scanMedia then asks the platform media
 * scanner, by broadcast, to scan either that one directory or both storage roots, and clears the
 * collected state for the next batch.
 */
package com.almero.app.datamanager.items.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.app.datamanager.util.MemoryStatus;

import java.io.File;
import java.util.StringTokenizer;

class DmMediaScannerICS extends DmMediaScanner {
	private String mPath = null;
	private boolean scanAll = false;
	
	@Override
	void setPath(String path) {
		if(!scanAll) {
			String tempPath = getDirectoryPath(path);
			
			DataManagerUtil.writeLog("tempPath=" + tempPath);
			if(mPath == null) {
				mPath = tempPath;
			} else if(!mPath.equals(tempPath)) {
				scanAll = true;
			}
		}
	}
	
	@Override
	public void scanAllStorage(Context context) {
		scan(context, MemoryStatus.getExternalMemoryRootDir());
		scan(context, MemoryStatus.getExternalMemory2RootDir());
	}
	
	/** Scans the one directory written to, else all storage; the platform reports each scan done. */
	@Override
	void scanMedia() {
		if(scanAll || mPath == null) {
			scanAllStorage(DataManagerUtil.getContext());
		} else {
			scan(DataManagerUtil.getContext(), mPath);
		}
		mPath = null;
		scanAll = false;
	}
	
	private void scan(Context context, String path) {
		DataManagerUtil.writeLog("scan=" + path);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}
	
	/**
	 * Drops the last segment and rebuilds the path with leading slashes: /sdcard/DCIM/a.jpg has 3
	 * tokens, so 2 are kept, giving /sdcard/DCIM.
	 */
	private String getDirectoryPath(String fileFullPath) {
		StringTokenizer token = new StringTokenizer(fileFullPath,"/");
		int tokenCount = token.countTokens()-1;
		StringBuffer pathBuff = new StringBuffer();
		for(int i = 0; i < tokenCount ;i++) {
			pathBuff.append('/');
			pathBuff.append(token.nextToken());
		}
		return pathBuff.toString();
	}
}
