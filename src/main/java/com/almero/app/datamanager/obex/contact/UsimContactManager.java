/*
 * Exposes USIM contacts through the DataManager interface: getAllList lists record ids, get
 * renders one record with UsimContactData, add inserts or updates a record from text, and delete
 * removes one by numeric key. A SkyUSimContacts instance is created once by reflection in a static
 * initializer and shared through getSkyUSimContacts with UsimData and UsimGroupManager. A
 * USIMContactManageHelper is built for each instance, also by reflection, and performs the record
 * writes and lookups. Listing and the new-record path of add read ids directly through the
 * ContentResolver from the URI picked by CONTACT_LIB_VERSION.
 */
package com.almero.app.datamanager.obex.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.almero.app.datamanager.obex.Util;
import com.almero.app.datamanager.obex.data.DataManager;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.provider.skycontacts.USIMContactEntry;
import com.almero.provider.skycontacts.USIMContactManageHelper;
import com.almero.providers.skyusimcontacts.SkyUSimContacts;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class UsimContactManager implements DataManager {

	/**
	 * Chosen once at class load: version 1 uses the top-level CONTENT_URI, and any other version
	 * value uses the Contacts table URI.
	 */
	public static Uri USIM_CONTANT_CONTENT_URI;
	
	static 
	{
		if( DataManagerUtil.CONTACT_LIB_VERSION == 1)
		{
			USIM_CONTANT_CONTENT_URI = SkyUSimContacts.CONTENT_URI;
		}
		else if( DataManagerUtil.CONTACT_LIB_VERSION == 2)
		{
			USIM_CONTANT_CONTENT_URI = SkyUSimContacts.Contacts.CONTENT_URI;
		}
		else
		{
		    USIM_CONTANT_CONTENT_URI = SkyUSimContacts.Contacts.CONTENT_URI;
		}
	};
	private ContentResolver cResolver;
	
	private Context mContext;
	
	private static SkyUSimContacts mSkyUSimContacts = null;
	
	static {
	    // Any failure to load or instantiate the implementation is rethrown as RuntimeException,
	    // so class initialization fails and UsimData and UsimGroupManager, which read this
	    // instance through getSkyUSimContacts, fail with it.
	    try {
            Class cls = Class.forName("com.almero.providers.skyusimcontacts.impl.SkyUSimContactsImpl");
            
            mSkyUSimContacts = (SkyUSimContacts) cls.newInstance();
            
        } catch (ClassNotFoundException cnfe) {
            throw new RuntimeException("com.almero.providers.skyusimcontacts.impl.SkyUSimContactsImpl could not be loaded", cnfe);
        } catch (InstantiationException ie) {
            throw new RuntimeException("com.almero.providers.skyusimcontacts.impl.SkyUSimContactsImpl could not be instantiated", ie);
        } catch (IllegalAccessException iae) {
            throw new RuntimeException("com.almero.providers.skyusimcontacts.impl.SkyUSimContactsImpl could not be instantiated", iae);
        }
	}
	
	static SkyUSimContacts getSkyUSimContacts() 
	{
	    return mSkyUSimContacts;
	}
	
    private USIMContactManageHelper ucmh;
	
	public UsimContactManager(Context context) {
		cResolver = context.getContentResolver();
		ucmh = createUsimContactHelper(context);
		mContext = context;
	}
	
	/**
	 * Looks up the implementation's (Context) constructor by reflection; on any reflective failure
	 * it prints the stack trace and returns null, which is then stored in ucmh.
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
		// Returns an empty string unless the check-load query reports exactly 3.
		if( bUsim != true ) return result;
		
		Cursor cur = null;
		try {
			
		    // Only _id is projected; the result is a comma-separated list of absolute ids, so rows
		    // with _id 4, -7 and 9 give "4,7,9", and an empty table gives "".
		    cur = cResolver.query(USIM_CONTANT_CONTENT_URI, new String[] {"_id"} , null, null, null);
			
		    if (cur != null) 
        	{
        		if (cur.moveToFirst() == false) 
        		{
        			return "";
        		}
        		
        		StringBuffer buf = new StringBuffer();
        		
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
        	}
		} catch (Exception ex) {
			// A failing query or cursor read is only printed, and whatever result held, normally
			// the empty string, is returned.
			ex.printStackTrace();
		} finally {
			if (cur != null) cur.close();
		}
		
		return result;
	}

	@Override
	public String add(String data, String key) {
        String sResult="";
        
        try{
        
        // A non-null key means an update of that existing record; a null key means an insert.
        if(key != null)
        {

        	UsimContactData aContact = new UsimContactData(data, key);
            if (ucmh.updateUSIMContact(aContact.getEntry()))
            {
            	// On update the caller's key is echoed back; if the helper reports false, the
            	// empty string is returned.
            	sResult = key;
            }
        }
        else
        {

        	UsimContactData aContact = new UsimContactData(data);
            Uri uri = ucmh.insertUSIMContact(aContact.getEntry());
            if (uri != null) 
            {
            	Cursor cur = null;
        		try {
        			
        		    // The inserted record's id is not read from the returned Uri; every _id is
        		    // scanned and the largest absolute value is returned, so ids 2, -9 and 5 yield
        		    // "9".
        		    cur = cResolver.query(USIM_CONTANT_CONTENT_URI, new String[] {"_id"} , null, null, null);
        			
        		    if (cur != null) 
                	{
                		if (cur.moveToFirst() == false) 
                		{
                			// An empty read-back returns "" directly and skips the log write at
                			// the end.
                			return "";
                		}
                		
                		int maxId = 0;        		
                		do 
                		{
            				// Get the field values
            				int id = Util.getIntFromCursor(cur, "_id");
            				if(id<0)
            				{
            					id = -1 * id;
            				}
            				
            				if (id > maxId)
            				{
            					maxId = id;
            				}
                		} while (cur.moveToNext());
                		
                		sResult = String.valueOf(maxId);

                	}
        		} catch (Exception ex) {
        			ex.printStackTrace();
        		} finally {
        			if (cur != null) cur.close();
        		}
            }
            
        }
        } catch (Exception e) {
        	// Any exception escaping the parsing or helper calls turns the result into "ERR",
        	// which is still logged below.
        	Log.d("DM-DEBUG", e.toString());
        	sResult = "ERR";
        }
        DataManagerUtil.writeLog("Usim Contact result = " + sResult);
        return sResult;
	}

	@Override
	public boolean delete(String key) {
		// A non-numeric key makes parseInt throw NumberFormatException to the caller; nothing here
		// catches it.
		int id = Integer.parseInt(key);
		return ucmh.deleteUSIMContact(id);
	}

	@Override
	public String get(String key) {
        int id = Integer.parseInt(key);
        String result = "";
        // A null entry from the helper gives an empty string rather than an error.
        USIMContactEntry entry = ucmh.getUSIMContact(id);
        if(entry != null)
        {
        	UsimContactData uData = new UsimContactData(entry);
        	result = uData.toString();
        }
        return result;

	}

}
