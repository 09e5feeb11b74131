/*
 * Serves contact groups through the DataManager operations using the ContactManageHelper from
 * Util: getAllList joins group ids with commas, get renders one group as GroupData text, add
 * updates or inserts from text, and delete removes by id. get and delete parse the id with
 * Integer.parseInt, while add uses Long.parseLong.
 */
package com.almero.app.datamanager.obex.contact;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.almero.app.datamanager.obex.Util;
import com.almero.app.datamanager.obex.data.DataManager;
import com.almero.provider.skycontacts.ContactManageHelper;
import com.almero.provider.skycontacts.GroupEntry;

import java.util.ArrayList;

public class GroupManager implements DataManager {
	
	private ContactManageHelper cHelper;
	
	public GroupManager(Context context) {
		cHelper = Util.getContactHelper(context);
	}
	
	/**
	 * E.g. groups with ids 1 and 4 give "1,4"; an empty list gives the empty string.
	 */
	public String getAllList() {
		String retData = "";
		ArrayList<GroupEntry> arrGroupEntry = cHelper.getAllGroupList();
        if (arrGroupEntry.size() != 0) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < arrGroupEntry.size(); i++) {
                if (i > 0) buf.append(",");
                GroupEntry groupEntry = arrGroupEntry.get(i);
                buf.append(groupEntry.getId());
            }
            retData = new String(buf);
        }
        return retData;
	}
	
	public String get(String strID) {
		String retStr = "";
		GroupEntry entry = cHelper.getGroup(Integer.parseInt(strID));
		if (entry != null) {
			retStr = new GroupData(entry).toString();
		}
		return retStr;
	}
	
	/**
	 * Returns strID after a successful update, the last URI segment after an insert, the empty
	 * string when the helper reports failure or returns no URI, and "ERR" when any step throws.
	 */
	public String add(String strData, String strID) {
		String retData = "";
		GroupEntry entry;
		GroupData obj;
		
		try{
			if(strID != null){
				long id = Long.parseLong(strID);
				GroupEntry oldEntry = cHelper.getGroup(id);
				// The stored group, which may be null, is passed in; GroupData renames it at END,
				// or builds a new entry when it is null.
				obj = new GroupData(strData,oldEntry);
				entry = obj.getEntry();
				
				if(cHelper.updateGroup(entry)){
					retData = strID;
				}
			}else{
				obj = new GroupData(strData);
				entry = obj.getEntry();
				
				Uri uri = cHelper.insertGroup(entry);
				if(uri != null){
					retData = uri.getLastPathSegment();
				}
			}
		}catch(Exception e){
			Log.d("DM-DEBUG", e.toString());
			retData = "ERR";
		}
		return retData;
	}
	/**
	 * A non-numeric id throws NumberFormatException to the caller, since nothing here catches it.
	 */
	public boolean delete(String strID) {
		
		return cHelper.deleteGroup(Integer.parseInt(strID));
	}
}
