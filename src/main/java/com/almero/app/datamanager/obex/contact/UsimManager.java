/*
 * Serves the USIM capacity summary built by UsimData as its list; get and add return empty
 * strings, and delete reports true without doing anything.
 */
package com.almero.app.datamanager.obex.contact;

import android.content.Context;

import com.almero.app.datamanager.obex.data.DataManager;

public class UsimManager implements DataManager {

	private Context mContext;
	
	public UsimManager(Context context) {
		mContext = context;
	}
	
	@Override
	public String getAllList() {
		UsimData data = new UsimData(mContext);
		return data.toString();
	}

	@Override
	public String get(String key) {
		return "";
	}

	@Override
	public String add(String data, String key) {
		return "";
	}

	@Override
	public boolean delete(String key) {
		return true;
	}

}
