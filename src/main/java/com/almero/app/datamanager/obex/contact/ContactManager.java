/*
 * Exposes the contact store through the DataManager operations as text: getAllList joins the row
 * ids of the contacts the helper returns as rewritable, get renders one contact as ContactData
 * text, add parses text and either updates an existing id or inserts a new contact, and delete
 * removes a contact by id. Every call goes through the ContactManageHelper taken from Util in the
 * constructor. Ids travel as decimal strings and are parsed with Long.parseLong.
 */
package com.almero.app.datamanager.obex.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.almero.app.datamanager.obex.Util;
import com.almero.app.datamanager.obex.data.DataManager;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.provider.skycontacts.ContactEntry;
import com.almero.provider.skycontacts.ContactManageHelper;

public class ContactManager implements DataManager {
	private Context mContext;
	ContactManageHelper cHelper;
	public ContactManager(Context context) {
		mContext = context;
		cHelper = Util.getContactHelper(context);
	}
	/**
	 * Reads the _id column once per row, up to the cursor's count, and joins the values with
	 * commas, e.g. rows with ids 3, 7 and 9 give "3,7,9". A null cursor or an empty result returns
	 * the empty string.
	 */
	public String getAllList() {
		String cData = "";
		
		Cursor cursor = cHelper.getRewritbleContactsId();
		
		if(cursor == null) {
			DataManagerUtil.writeLog("Contact Cursor is null!");
			return cData;
		}
		StringBuffer id_buffer = null;
		
		try {
			if (cursor.moveToFirst()) {
				id_buffer = new StringBuffer();
				
				for (int i = 0; i < cursor.getCount(); i++) {
					if (i > 0) id_buffer.append(",");
					
					id_buffer.append(String.valueOf(Util.getIntFromCursor(cursor, "_id")));
                    cursor.moveToNext();
                }
			} else {
				return cData;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			// Closing in finally releases the cursor even when reading a column throws.
			cursor.close();
		}
		DataManagerUtil.writeLog("getAllList() buf=" + id_buffer.toString());
		cData = new String(id_buffer);
		return cData;
	}
	/**
	 * strID must be a decimal number or parseLong throws; an unknown contact yields the empty
	 * string.
	 */
	public String get(String strID) {
		
		ContactEntry entry = cHelper.getContact(Long.parseLong(strID));
		if(entry==null){
			System.out.println("entry is null!!!!!!");
			return "";
		}
		ContactData entryData = new ContactData(entry);
		return entryData.toString();
	}
	
	/**
	 * On success returns strID for an update or the last path segment of the insert URI for a new
	 * contact. Returns "ERR" when strID names no stored contact, when the helper reports failure,
	 * or when any step throws.
	 */
	public String add(String strData, String strID) {
		String retID = "ERR";
		ContactEntry entry;
		ContactData obj;
		
		try {
			if(strID != null) {
				long id = Long.parseLong(strID);
				ContactEntry oldEntry = cHelper.getContact(id);
				
				if(oldEntry != null) {
					// The stored entry is handed to ContactData together with the text and
					// context, and the entry it returns is what gets updated.
					obj = new ContactData(strData, oldEntry, mContext);
					entry = obj.getEntry();
					
					if (cHelper.updateContact(entry)) {
						DataManagerUtil.writeLog("Contact(" + strID + ") UPDATE : OK");
						retID = strID;
						
					} else {
						Log.d("DM-DEBUG", "Contact(" + strID + ") UPDATE : FAIL");
					}
				}
				
			} else {
				obj = new ContactData(strData);
				entry = obj.getEntry();
				
				Uri uri = cHelper.insertContact(entry);
				
				if(uri != null) {
					retID = uri.getLastPathSegment();
					DataManagerUtil.writeLog("Contact(" + retID + ") INSERT : OK");
					
				} else {
					Log.d("DM-DEBUG", "Contact(0) INSERT FAIL");
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("DM-DEBUG", e.toString());
			retID = "ERR";
		}
		return retID;
	}
	
	/**
	 * A non-numeric id throws inside the try and is reported as a failed delete returning false.
	 */
	public boolean delete(String strID) {
		boolean retVal = false;
		
		try {
			retVal = cHelper.deleteContact(Long.parseLong(strID));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if( retVal ){
			DataManagerUtil.writeLog("Contact(" + strID + ") DELETE : OK");
		}else{
			Log.d("DM-DEBUG", "Contact(" + strID + ") DELETE : FAIL");
		}
		return retVal;
	}
}
