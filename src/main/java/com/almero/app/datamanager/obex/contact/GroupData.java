/*
 * Converts a contact group between a line-based text record and a GroupEntry. Parsing reads
 * KEY:VALUE lines after BEGIN:group, collecting NAME and ACCOUNT until END, and then either builds
 * a new entry by reflection or renames the entry given to the constructor. toString writes the
 * record back through BaseData.appendField. The entry is set from text only when END is reached,
 * so text without END leaves getEntry returning the passed entry or null.
 */
package com.almero.app.datamanager.obex.contact;

import android.accounts.Account;

import com.almero.app.datamanager.obex.data.BaseData;
import com.almero.provider.skycontacts.GroupEntry;

import java.lang.reflect.InvocationTargetException;

public class GroupData extends BaseData {
	
	/**
	 * Holds the passed entry or the one built at END; null until then when only text was given.
	 */
	private GroupEntry mEntry;
	/**
	 * Stays 0 in this class and is handed to the GroupEntryImpl constructor for new groups.
	 */
	private long grpId = 0;
	private String grpName = "";
	/**
	 * Set only by an ACCOUNT line; stays null if none comes before END.
	 */
	private Account account;
	
	public GroupData(String strData, GroupEntry oldEntry){
		mEntry = oldEntry;
		parseData(strData);
	}
	public GroupData(String strData) {
		parseData(strData);
	}
	public GroupData(GroupEntry entry) {
		mEntry = entry;
	}
	
	/**
	 * For "BEGIN:group\r\nNAME:Family\r\nEND:group", findend starts at the first \r\n. Each pass
	 * takes the key between that \r\n and the next colon, the value up to the following \r\n or
	 * the end of the text, and moves findend there. Here NAME sets grpName to "Family" and END
	 * then creates or renames the entry.
	 */
	private void parseData(String strData) {
		int pos = strData.indexOf("BEGIN:group");
		if(pos == -1) 
			return;
		pos = strData.indexOf("BEGIN:group");
	    pos+="BEGIN:group".length();
	    int trueend  = strData.length();
	    int findend;
	    findend = strData.indexOf("\r\n", pos);
	    // Each line is "\r\nKEY:VALUE"
	    while ((findend != -1) && (findend < trueend)) {
	    	// The key is cut at the first colon, so a value may contain colons but a key may not.
	    	int p1 = strData.indexOf(':', findend);
	    	if (p1 == -1) return;
	    	String strKey = strData.substring(findend + "\r\n".length(),p1);
	    	int p1_end = strData.indexOf(':', findend);
	    	int p2 = strData.indexOf("\r\n", p1_end + 1);
	    	if(p2 == -1) p2 = trueend;
	    	String strValue = strData.substring(p1_end + 1, p2);
	    	findend = p2;
	    	if ("END".equals(strKey)) {
	    		if(mEntry == null){
	    			mEntry = createGroupEntry(account,grpId,grpName);
	    		}else{
	    			// For an existing group only the name is applied; a parsed ACCOUNT is not
	    			// used.
	    			mEntry.setGrpName(grpName);
	    		}
	    		return;
	    	} else if ("NAME".equals(strKey)) {
	    		grpName = strValue;
	    	} else if ("ACCOUNT".equals(strKey)){
	    		// ACCOUNT values have the form "name;type"; the first two parts become the
	    		// Account.
	    		String[] arg  = strValue.split(";");
	    		String acountName = arg[0];
	    		String acountType = arg[1];
	    		account = new Account(acountName,acountType);
	    	}
	    }
	}
	
	/**
	 * Instantiates GroupEntryImpl through its (Account, long, String) constructor looked up by
	 * name. Any reflection failure prints the trace and returns null.
	 */
	private  GroupEntry createGroupEntry(Account account,long id,String grpName) {
		
    	Class<?> paramTypes[] = {Account.class, long.class, String.class};
    	Class<?> impl;
    	try {
    		impl = Class.forName("com.almero.provider.skycontacts.impl.GroupEntryImpl");
    		return (GroupEntry)(impl.getConstructor(paramTypes).newInstance(new Object[] {account, id, grpName}));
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
    public GroupEntry getEntry() {
    	return mEntry;
    }
    
    /**
     * mEntry must be non-null. The ACCOUNT line is left out when the entry has no account, and
     * EDITABLE is written as 1 or 0.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        appendField(result, "BEGIN", "group");
        Account account = mEntry.getAccount();
        if(account != null) {
        	appendField(result, "ACCOUNT", account.name + ";" + account.type);
        }
        appendField(result, "NAME", mEntry.getGrpName());
        appendField(result, "EDITABLE", mEntry.isEditable() ? "1" : "0");
        appendField(result, "END", "group");
        return new String(result);
    }
}
