/*
 * Converts a speed-dial slot between a line-based text record and a SpeedDialEntry. The text
 * constructor first creates an entry by reflection for the slot number in strID. It then fills the
 * entry's data id and number from PHONEID and PHONENUMBER lines between BEGIN:speeddial and END.
 * toString writes those two fields back. The getters throw a plain Exception when no entry exists,
 * which SpeedDialManager.add turns into "ERR".
 */
package com.almero.app.datamanager.obex.contact;

import android.util.Log;

import com.almero.app.datamanager.obex.data.BaseData;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.provider.skycontacts.SpeedDialEntry;

import java.lang.reflect.InvocationTargetException;

public class SpeedDialData extends BaseData{
	/**
	 * Null only when reflection fails in the text constructor.
	 */
	private SpeedDialEntry mSde;
	public SpeedDialData(String strData, String strID) {
		// strID must parse as an int; it becomes the slot value, and the number starts empty.
		mSde = createSpeedDialEntry(Integer.parseInt(strID),"");
		if(mSde == null){
			Log.d("DM-DEBUG","mSde is null");
		}else{
			parseData(strData);
		}
	}
	public SpeedDialData(SpeedDialEntry sde) {
		mSde = sde;
	}
	
	/**
	 * Looks up SpeedDialEntryImpl's (int, String) constructor by name. On any reflection failure
	 * it prints the trace and returns null.
	 */
	private  SpeedDialEntry createSpeedDialEntry(int speeddial, String number) {
		
    	Class<?> paramTypes[] = {int.class, String.class};
    	Class<?> impl;
    	try {
    		impl = Class.forName("com.almero.provider.skycontacts.impl.SpeedDialEntryImpl");
    		return (SpeedDialEntry)(impl.getConstructor(paramTypes).newInstance(new Object[] {speeddial, number}));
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
	 * Throwing instead of returning a default lets callers tell a failed construction apart from a
	 * real slot.
	 */
	public int getSpeedDialValue() throws Exception{
		if(mSde == null){
			throw new Exception();
		} else {
			return mSde.getSpeedDialValue();
		}
	}
	public long getDataId() throws Exception{
		if(mSde == null){
			throw new Exception();
		} else {
			return mSde.getDataId();
		}
	}
	
	/**
	 * Uses the same scan as the group parser: each key runs from a \r\n to the next colon, and its
	 * value to the following \r\n. For
	 * "BEGIN:speeddial\r\nPHONEID:12\r\nPHONENUMBER:555\r\nEND:speeddial" it sets data id 12 and
	 * number "555", then stops at END.
	 */
	private void parseData(String strData) {
		System.out.println("Total value===" + strData);
		int pos = strData.indexOf("BEGIN:speeddial");
		if(pos == -1)
			return;
		pos = strData.indexOf("BEGIN:speeddial");
	    pos += "BEGIN:speeddial".length();
	    int trueend = strData.length();
	    int findend;
	    findend = strData.indexOf("\r\n", pos);
	    // Each line is "\r\nKEY:VALUE"
	    while ((findend != -1) && (findend < trueend)) {
	    	int p1 = strData.indexOf(':', findend);
	    	if (p1 == -1) return;
	    	String strKey = strData.substring(findend + "\r\n".length(), p1);
	    				
    	    int p1_end = strData.indexOf(':', findend);
	    	int p2 = strData.indexOf("\r\n", p1_end + 1);
	    	if(p2 == -1) p2 = trueend;
	    	String strValue = strData.substring(p1_end + 1, p2);
	    	findend = p2;
	    	if ("END".equals(strKey)) {
	    		return;
	    	}else {
	    		// A non-numeric PHONEID is logged and skipped, so the lines after it are still
	    		// read.
	    		try{
	    			if("PHONEID".equals(strKey)){
	    				mSde.setDataId(Long.parseLong(strValue));
	    			}else if("PHONENUMBER".equals(strKey)){
	    				mSde.setNumber(strValue);
	    			}
	    		}catch(Exception e){
	    			DataManagerUtil.writeLog(e);	
	    		}
	    	}
    	 	
    	}
	}
	/**
	 * mSde must be non-null. Only the data id and number are written, not the slot value.
	 */
	public String toString() {
        StringBuffer result = new StringBuffer();
        appendField(result, "BEGIN", "speeddial");
        appendField(result, "PHONEID",String.valueOf(mSde.getDataId()));
        appendField(result, "PHONENUMBER",mSde.getNumber());
        appendField(result, "END", "speeddial");
        System.out.println("Contact buf value===" + result);
        return new String(result);
    }
}
