/*
 * Converts one USIM group between a USIMGroupEntry and a BEGIN:usimgroup / END:usimgroup text
 * block carrying a NAME field. The text constructors first create an empty entry by reflection,
 * using the parsed key or 0 as its id, and then copy NAME from the text. The entry constructor
 * wraps an existing group for output through toString. UsimGroupManager uses getEntry to pass the
 * built entry to the helper.
 */
package com.almero.app.datamanager.obex.contact;

import android.util.Log;

import com.almero.app.datamanager.obex.data.BaseData;
import com.almero.provider.skycontacts.USIMGroupEntry;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class UsimGroupData extends BaseData{

	private USIMGroupEntry mEntry;
	
	public UsimGroupData(String data, String key)
    {
	    // A non-numeric key throws NumberFormatException here; if reflection fails, the entry
	    // stays null, the data is not parsed, and getEntry returns null.
	    mEntry = createUsimGroupEntry(Integer.parseInt(key), "");
        if(mEntry == null)
        {
            Log.d("DM-DEBUG", "mEntry is null");
        }
        else
        {
            parseData(data);
        }
    }
	
    public UsimGroupData(String vcard) {
        mEntry = createUsimGroupEntry(0, "");
        if(mEntry == null)
        {
            Log.d("DM-DEBUG", "mEntry is null");
        }
        else
        {
            parseData(vcard);
        }
    }
    
    public UsimGroupData(USIMGroupEntry entry) {
        mEntry = entry;
    }
    
    /**
     * Prints the stack trace and returns null on any reflective failure instead of throwing.
     */
    private USIMGroupEntry createUsimGroupEntry(int id, String name)
    {
        try {
            Class cls = Class.forName("com.almero.provider.skycontacts.impl.USIMGroupEntryImpl");
            Class[] cs = {int.class, String.class};
            Constructor cstr = cls.getConstructor(cs);
            
            return (USIMGroupEntry) cstr.newInstance(id, name);
            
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
     * Reads the NAME field of a "BEGIN:usimgroup" block into the entry.
     */
    private void parseData(String data) 
    {
        int startPos = data.indexOf("BEGIN:usimgroup");
        if (startPos == -1) 
        {
            return;
        }
        
        startPos += "BEGIN:usimgroup".length();
        int length = data.length();
        // Each pass starts at a CRLF and takes the text after it, up to the next colon, as the
        // field name; the value runs to the following CRLF or to the end of the input. For
        // "BEGIN:usimgroup\r\nNAME:Work\r\nEND:usimgroup", the first pass reads NAME=Work and the
        // second stops at END.
        int endPos = data.indexOf("\r\n", startPos);
        int crlfLength = "\r\n".length();
        while (endPos != -1 && endPos < length) 
        {
            int fieldNameDelimeter = data.indexOf(':', endPos);
            if (fieldNameDelimeter == -1) 
            {
                // No further colon means no more fields; this also ends the loop after a last
                // value without a trailing CRLF, since endPos is then the input length.
                break;
            }
            String fieldName = data.substring(endPos + crlfLength, fieldNameDelimeter);
            String fieldData;
            startPos = fieldNameDelimeter + 1;
            endPos = data.indexOf("\r\n", startPos);
            if (endPos == -1) 
            {
                endPos = length;
            }
            fieldData = data.substring(startPos, endPos);
            
            if ("END".equals(fieldName))
            {
                break;
            }
            
            if("NAME".equals(fieldName)) 
            {
                // Fields other than NAME are ignored, and a repeated NAME keeps the last value.
                mEntry.setName(fieldData);    
            }
        }
    }
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        appendField(buf, "BEGIN", "usimgroup");
        appendField(buf, "NAME", mEntry.getName());
        appendField(buf, "END", "usimgroup");
        return new String(buf);
    }

    public USIMGroupEntry getEntry() {
    	return mEntry;
    }
}
