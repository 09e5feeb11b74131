/*
 * Converts a USIM contact between a line-based text record and a USIMContactEntry. The text
 * constructors create an entry by reflection, with id 0 or the parsed strID and an empty name.
 * parseData then fills in the name, phone numbers, email and group ids from the lines between
 * BEGIN:usimcontact and END. toString writes the same fields back, numbering phone keys from 1 and
 * writing only the first group, so a round trip keeps a single group.
 */
package com.almero.app.datamanager.obex.contact;

import android.util.Log;

import com.almero.app.datamanager.obex.data.BaseData;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.provider.skycontacts.USIMContactEntry;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class UsimContactData extends BaseData {

	/**
	 * Null when reflection fails in a text constructor, in which case nothing is parsed.
	 */
	private USIMContactEntry mEntry;

	public UsimContactData(String strData) {
		mEntry = createUSIMContact(0,"");
		if(mEntry == null){
			Log.d("DM-DEBUG","mEntry is null");
		}else{
			parseData(strData);
		}
	}
	
	public UsimContactData(String strData, String strID) {
		// strID must parse as an int; it becomes the entry's id.
		mEntry = createUSIMContact(Integer.parseInt(strID),"");
		if(mEntry == null){
			Log.d("DM-DEBUG","mEntry is null");
		}else{
			parseData(strData);
		}
	}
	
	public UsimContactData(USIMContactEntry entry) {
		mEntry = entry;
	}
	
	/**
	 * Builds USIMContactEntryImpl through its (int, String) constructor found by name. Reflection
	 * errors print the trace and yield null.
	 */
	private  USIMContactEntry createUSIMContact(int id,String name) {
		
    	Class<?>[] paramTypes = {int.class, String.class};
    	Class<?> impl;
    	try {
    		impl = Class.forName("com.almero.provider.skycontacts.impl.USIMContactEntryImpl");
    		return (USIMContactEntry)(impl.getConstructor(paramTypes).newInstance(new Object[] {id, name}));
    	} catch (ClassNotFoundException e) {
    		e.printStackTrace();
    	} catch (InstantiationException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	} catch (SecurityException e) {
    		e.printStackTrace();
    	} catch (NoSuchMethodException e) {
    		e.printStackTrace();
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (InvocationTargetException e) {
    		e.printStackTrace();
    	}
        return null;
    }
	
	/**
	 * For "BEGIN:usimcontact\r\nNAME:Home\r\nPHONE;1:010\r\nEND:usimcontact", the loop reads key
	 * NAME, then key "PHONE;1", whose value is added as a number, and then stops at END. Each key
	 * runs from a \r\n to the next colon.
	 */
	private void parseData(String strData) {

		int p1, p1_end, p2, trueend, pos, findend;
		
		pos = strData.indexOf("BEGIN:usimcontact");
		if (pos == -1)
			return;

		pos = strData.indexOf("BEGIN:usimcontact");
		pos += "BEGIN:usimcontact".length();
		trueend = strData.length();

		String strValue;
		String strKey;
		
		findend = strData.indexOf("\r\n", pos);
		
		// Each line is "\r\nKEY:VALUE"
		while ((findend != -1) && (findend < trueend)) {
			p1 = strData.indexOf(':', findend);
			
			if (p1 == -1) {
				return;
			}

			strKey = strData.substring(findend + "\r\n".length(), p1);
			DataManagerUtil.writeLog("fname="+strKey);
			p1_end = strData.indexOf(':', findend);
			p2 = strData.indexOf("\r\n", p1_end + 1);
			
			if (p2 == -1) {
				p2 = trueend;
			}

			strValue = strData.substring(p1_end + 1, p2);
			findend = p2;
			if ("END".equals(strKey)) {
				break;
			} else if ("NAME".equals(strKey))	{
				mEntry.setName(strValue);
			} else if (strKey.startsWith("PHONE;")) {
				mEntry.addPhoneNumber(strValue);		
			} else if ("EMAIL".equals(strKey)) {
				mEntry.setEmail(strValue);
			} else if ("GROUP".equals(strKey)) {
				// Each GROUP line adds one more id, passed as the raw text value.
				mEntry.addGroupID(strValue);
			}
		}
	}
	
	public String toString() {
		StringBuffer result = new StringBuffer();
        appendField(result, "BEGIN", "usimcontact");
        appendField(result, "NAME", mEntry.getName());
        
        ArrayList<String> numList = mEntry.getPhoneList();
        for (int i = 0; i < numList.size(); i++) {
        	appendField(result, "PHONE;" + (i + 1), numList.get(i));
        }
        
        appendField(result, "EMAIL", mEntry.getEmail());
        // With no groups the record carries GROUP:0; otherwise only the first group id is written.
        String groupId = "0";
        if (mEntry.getGroupList().size() > 0) {
        	groupId = String.valueOf(mEntry.getGroup(0));
        }
        appendField(result, "GROUP", groupId);
        appendField(result, "END", "usimcontact");
        return new String(result);
	}
	
	public USIMContactEntry getEntry() {
    	return mEntry;
    }
}
