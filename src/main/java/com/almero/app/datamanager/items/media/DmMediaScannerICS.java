package com.almero.app.datamanager.items.media;

import android.content.Context;

import com.almero.app.datamanager.util.DataManagerUtil;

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
	}
	
	@Override
	void scanMedia() {
	}
	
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
