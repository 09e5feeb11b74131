/*
 * Exposes USIM groups through the DataManager interface in the same way UsimContactManager handles
 * contacts. getAllList lists group ids from the URI chosen by CONTACT_LIB_VERSION, get and add
 * convert between text and entries with UsimGroupData, and delete removes a group by numeric key.
 * The SkyUSimContacts instance is shared from UsimContactManager, and each instance builds its own
 * USIMContactManageHelper by reflection for the group reads and writes.
 */
package com.almero.app.datamanager.obex.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.almero.app.datamanager.obex.Util;
import com.almero.app.datamanager.obex.data.DataManager;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.provider.skycontacts.USIMContactManageHelper;
import com.almero.provider.skycontacts.USIMGroupEntry;
import com.almero.providers.skyusimcontacts.SkyUSimContacts;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class UsimGroupManager implements DataManager {


	/**
	 * Version 1 reads groups from LOADGRP_URI; any other version uses the Groups table URI.
	 */
	public static Uri USIM_GROUP_CONTENT_URI;
	
	static 
	{
		if( DataManagerUtil.CONTACT_LIB_VERSION == 1) 
		{
		    USIM_GROUP_CONTENT_URI = SkyUSimContacts.LOADGRP_URI;
		}
		else if( DataManagerUtil.CONTACT_LIB_VERSION == 2) 
	    {
			USIM_GROUP_CONTENT_URI = SkyUSimContacts.Groups.CONTENT_URI;
	    }
		else 
		{
		    USIM_GROUP_CONTENT_URI = SkyUSimContacts.Groups.CONTENT_URI;
		}
	};
	private ContentResolver cResolver;

	private static SkyUSimContacts mSkyUSimContacts = null;
	private USIMContactManageHelper ucmh;
	private Context mContext;
	
	static {
	    // Reading this triggers UsimContactManager's static initializer, so a failure there also
	    // makes this class unusable.
	    mSkyUSimContacts = UsimContactManager.getSkyUSimContacts();
	}
	
	public UsimGroupManager(Context context) {
		cResolver = context.getContentResolver();
		ucmh = createUsimContactHelper(context);
		mContext = context;
	}

    /**
     * Uses the same reflective construction as UsimContactManager and returns null after printing
     * the stack trace on failure.
     */
    private USIMContactManageHelper createUsimContactHelper(Context context)
    {
        try {
            Class cls = Class.forName("com.almero.provider.skycontacts.impl.USIMContactManageHelperImpl");
            Class[] cs = {Context.class};
            Constructor cstr = cls.getConstructor(cs);
            
            return (USIMContactManageHelper) cstr.newInstance(context);
            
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
	
	@Override
	public String getAllList() {
		String result = "";

		// Check USIM available or not
		boolean bUsim = (mSkyUSimContacts.getUSIMInfo(mContext, SkyUSimContacts.CHECKLOAD_URI) == 3) ? true : false;
		if( bUsim != true ) return result;
		
		Cursor cur = null;
		try {
			// All columns are requested, but only _id is read below.
			cur = cResolver.query(USIM_GROUP_CONTENT_URI, null , null, null, null);

			StringBuffer buf = new StringBuffer();
			
			// With library version 2 the list always starts with 0: groups 3 and -5 give "0,3,5",
			// and an empty table gives "0". Under version 1 the same rows give "3,5" and an empty
			// table gives "".
			if(DataManagerUtil.CONTACT_LIB_VERSION == 2)
        	{
        		buf.append("0");
        	}
			
    		if (cur.moveToFirst() == false) 
    		{
    			return new String(buf);
    		}
    		
    		do 
    		{
				if (buf.length() > 0)
				{
					buf.append(",");
				}
				
				// Get the field values
				int id = Util.getIntFromCursor(cur, "_id");
				if(id<0)
				{
					id = -1 * id;
				}
				buf.append(String.valueOf(id));
				
    		} while (cur.moveToNext());

			result = new String(buf);
					
		} catch (Exception ex) {
			// Query or cursor failures are only printed, and the result built so far, normally the
			// empty string, is returned.
			ex.printStackTrace();
		} finally {
			if (cur != null) cur.close();
		}
		
		return result;
	}

	@Override
	public String get(String key) {
		String result = "";
        // parseInt throws NumberFormatException for a non-numeric key; a null entry returns the
        // empty string.
        USIMGroupEntry entry = ucmh.getUSIMGroup(Integer.parseInt(key));
        if(entry != null)
        {
        	UsimGroupData ugData = new UsimGroupData(entry);
        	result = ugData.toString();
        }
        return result;
	}
	
	@Override
	public String add(String data, String key) {
        String result = "";
        try {
            if(key != null)
            {
            	// On the update path the key becomes the entry id, and the key is returned only
            	// when the helper reports success.
            	UsimGroupData aGroup = new UsimGroupData(data, key);
                if (ucmh.updateUSIMGroup(aGroup.getEntry()))
                {
                	result = key;
                }
                else
                {
                	result = "";
                }	
            }
            else
            {	            
            	UsimGroupData aGroup = new UsimGroupData(data);
                Uri uri = ucmh.insertUSIMGroup(aGroup.getEntry());
                if (uri != null) 
                {
                	// Unlike contact insertion, the new group id is the last segment of the Uri
                	// returned by the helper; a null Uri leaves the empty string.
                	result = uri.getLastPathSegment();
                }
            }
        } catch (Exception e) {
        	// Any exception, including a non-numeric key, yields "ERR", which is still logged
        	// below.
        	result = "ERR";
        }
        DataManagerUtil.writeLog("Usim Group result = " + result);
        return result;
	}

	@Override
	public boolean delete(String key) {
		// A non-numeric key throws NumberFormatException to the caller.
		int id = Integer.parseInt(key);
		return ucmh.deleteUSIMGroup(id);
	}

}
