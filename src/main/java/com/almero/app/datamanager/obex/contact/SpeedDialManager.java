/*
 * Serves speed-dial slots through the DataManager operations, mixing direct ContentResolver
 * queries on the speed-dial table with ContactManageHelper calls. Static blocks pick the table URI
 * and the slot and contact-id column names from DataManagerUtil.CONTACT_LIB_VERSION as the class
 * loads. getAllList first runs clearSpeedDial, which deletes slots whose contact is not in
 * ContactManager's id list, and then lists the remaining slot values. add, get and delete use the
 * slot number as the id.
 */
package com.almero.app.datamanager.obex.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.almero.app.datamanager.obex.Util;
import com.almero.app.datamanager.obex.data.DataManager;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.provider.skycontacts.ContactManageHelper;
import com.almero.provider.skycontacts.SkyContacts;
import com.almero.provider.skycontacts.SpeedDialEntry;

public class SpeedDialManager implements DataManager {

	private ContentResolver cResolver;

	private Context mContext;

	private ContactManageHelper cHelper;
	
	/**
	 * Version 1 uses the SpeedDial table; version 2 and any other value use SkyImportantContacts.
	 */
	public static Uri SPEEDDIAL_CONTENT_URI = null;
	/**
	 * Column holding the slot number, read by getAllList.
	 */
	public static String SPPEDDIAL_QUERY_COLUMN = null;
	/**
	 * Column naming the owning contact, matched against ContactManager's ids in clearSpeedDial.
	 */
	public static String SPEEDDIAL_RAW_CONTACT_ID = null;
	
	static{ 
		if(DataManagerUtil.CONTACT_LIB_VERSION == 1){
			SPEEDDIAL_CONTENT_URI = SkyContacts.SpeedDial.CONTENT_URI;
		}else if(DataManagerUtil.CONTACT_LIB_VERSION == 2){
			SPEEDDIAL_CONTENT_URI = SkyContacts.SkyImportantContacts.CONTENT_URI;
		}else{
			SPEEDDIAL_CONTENT_URI = SkyContacts.SkyImportantContacts.CONTENT_URI;
		}
	}
	
	static{
		if(DataManagerUtil.CONTACT_LIB_VERSION == 1){
			SPPEDDIAL_QUERY_COLUMN = "value";
		}else if(DataManagerUtil.CONTACT_LIB_VERSION == 2){
			SPPEDDIAL_QUERY_COLUMN = "speed_dial";
		}else{
			SPPEDDIAL_QUERY_COLUMN = "speed_dial";
		}
	}
	
	static{
		if(DataManagerUtil.CONTACT_LIB_VERSION == 1){
			SPEEDDIAL_RAW_CONTACT_ID = "rawcontact_id";
		}else if(DataManagerUtil.CONTACT_LIB_VERSION == 2){
			SPEEDDIAL_RAW_CONTACT_ID = "raw_contact_id";
		}else{
			SPEEDDIAL_RAW_CONTACT_ID = "raw_contact_id";
		}
	}
	
	public SpeedDialManager(Context context) {
		mContext = context;
		cResolver = context.getContentResolver();
		cHelper = Util.getContactHelper(context);
	}

	/**
	 * Pruning runs before the query, so the list leaves out slots whose contact is not in
	 * ContactManager's list. Slot values are joined with commas, e.g. "1,2,5". A null cursor or no
	 * rows gives the empty string.
	 */
	public String getAllList() {
		String rtnStr = "";
		clearSpeedDial();
		Cursor cursor = cResolver.query(SPEEDDIAL_CONTENT_URI, null, null,
				null, null);

		if (cursor == null)
			return rtnStr;
		StringBuffer buffer = null;
		try {
			if (cursor.moveToFirst()) {
				buffer = new StringBuffer();
				for (int i = 0; i < cursor.getCount(); i++) {
					if (i > 0)
						buffer.append(",");
					buffer.append(
							String.valueOf(Util.getIntFromCursor(cursor, SPPEDDIAL_QUERY_COLUMN)));
					cursor.moveToNext();
				}

			} else {
				return rtnStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		rtnStr = new String(buffer);
		return rtnStr;
	}

	public String get(String strID) {
		String rtnStr = "";
		SpeedDialEntry sde = cHelper.getSpeedDial(Integer.parseInt(strID));
		if(sde != null){
			rtnStr = new SpeedDialData(sde).toString();
		}
		
		return rtnStr;
	}

	/**
	 * Parsing comes first, so bad text or a failed reflection returns "ERR" before the store is
	 * touched. If the slot from strID exists, it is updated with the parsed slot and data id;
	 * otherwise a new slot is inserted. Success returns strID or the insert URI's last segment;
	 * failure returns the empty string.
	 */
	public String add(String strData, String strID) {
		String rtnStr = "";
		int speeddial;
		long phoneID;
		SpeedDialEntry sde;
		try {
			SpeedDialData obj = new SpeedDialData(strData, strID);
			speeddial = obj.getSpeedDialValue();
			phoneID = obj.getDataId();
		} catch (Exception e1) {
			e1.printStackTrace();
			return "ERR";
		}
		// strID must parse as an int here too, as it already did inside SpeedDialData.
		sde = cHelper.getSpeedDial(Integer.parseInt(strID));
		if(sde != null){
			try {
				if(cHelper.updateSpeedDial(speeddial, phoneID)){
					rtnStr = strID;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Uri uri = cHelper.insertSpeedDial(speeddial, phoneID);
			if(uri != null){
				rtnStr = uri.getLastPathSegment();
			}
		}
		
		return rtnStr;
	}

	public boolean delete(String strID) {
		return cHelper.deleteSpeedDial(Integer.parseInt(strID));
	}
	
	/**
	 * Deletes every slot whose data_id equals dataID, one row at a time, by appending its _id to
	 * the table URI.
	 */
	public void deleteFromPhoneId(long dataID) {
		
		Cursor cursor = cResolver.query(SPEEDDIAL_CONTENT_URI,
				new String[]{"_id"},
				"data_id=" + dataID, null, null);
		
		if(cursor == null) return;
		
		try{
			if (cursor.moveToFirst()){
				 for(int i = 0; i < cursor.getCount(); i++){
					 int ID = Util.getIntFromCursor(cursor, "_id");
					 Uri uriTemp = ContentUris.withAppendedId(SPEEDDIAL_CONTENT_URI, ID);						
					 cResolver.delete(uriTemp, null, null);
					 
					 cursor.moveToNext();
				 }
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cursor.close();
		}
	}
	
	/**
	 * With contact ids "3,7" under version 2, the selection becomes "raw_contact_id NOT IN (3,7)",
	 * and each matching row is deleted by its _id. A new ContactManager is built on each call to
	 * fetch the id list.
	 */
	public void clearSpeedDial(){
		ContactManager obj = new ContactManager(mContext);
		
		String idlist = obj.getAllList();
		
		Cursor cursor = cResolver.query(SPEEDDIAL_CONTENT_URI,
								new String[]{"_id"},
								SPEEDDIAL_RAW_CONTACT_ID + " NOT IN (" + idlist +")", null, null);
		
		if(cursor == null) return;
		
		try{
			if (cursor.moveToFirst()){
				 for(int i = 0; i < cursor.getCount(); i++){
					 int ID = Util.getIntFromCursor(cursor, "_id");
					 Uri uriTemp = ContentUris.withAppendedId(SPEEDDIAL_CONTENT_URI, ID);						
					 cResolver.delete(uriTemp, null, null);
					 
					 cursor.moveToNext();
				 }
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cursor.close();
		}
	}
}
