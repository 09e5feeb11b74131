/*
 * Builds a text summary of USIM capacity limits. When the check-load query returns 3, it asks the
 * shared SkyUSimContacts instance for record and group counts and for PBR field lengths; otherwise
 * every limit stays 0. The values are written between BEGIN:usim and END:usim markers through
 * appendField, and UsimManager returns this string as its list.
 */
package com.almero.app.datamanager.obex.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.almero.app.datamanager.obex.data.BaseData;
import com.almero.providers.skyusimcontacts.SkyUSimContacts;

public class UsimData extends BaseData {

	/**
	 * Taken from UsimContactManager, so loading this class runs that class's static initializer
	 * and fails if it fails.
	 */
	private static SkyUSimContacts mSkyUSimContacts = UsimContactManager.getSkyUSimContacts();
	
	private Context mContext;
	private ContentResolver cResolver;
	
	public UsimData(Context context) {
        mContext = context;
        cResolver = context.getContentResolver();
	}
	
	@Override
	public String toString() {
		int maxCount = 0;
		int maxGrpCount = 0;
        int maxNameLength = 0;
        int maxEmailLength = 0;
        int maxGroupNameLength = 0;
        int maxNumberLength = 0;
        int maxAddNumberLength = 0;

        boolean bUsim = (mSkyUSimContacts.getUSIMInfo(mContext, SkyUSimContacts.CHECKLOAD_URI) == 3) ? true : false;
		if (bUsim) 
		{
			maxCount = mSkyUSimContacts.getUSIMInfo(mContext, SkyUSimContacts.MAX_COUNT_URI);
			maxGrpCount = mSkyUSimContacts.getUSIMInfo(mContext, SkyUSimContacts.MAX_GRP_COUTN_URI);
            maxNameLength = mSkyUSimContacts.getPbrFieldLength(0);
            maxEmailLength = mSkyUSimContacts.getPbrFieldLength(4);
            maxGroupNameLength = mSkyUSimContacts.getPbrFieldLength(5);
            /* Max Number */
            Uri ext1uri = ContentUris.withAppendedId(SkyUSimContacts.FREE_FIELD_COUNT_URI, 4L);
            int freeField = mSkyUSimContacts.getUSIMInfo(mContext, ext1uri);
            if(freeField > 0)
            {
                maxNumberLength = mSkyUSimContacts.getPbrFieldLength(1);
                maxAddNumberLength = mSkyUSimContacts.getPbrFieldLength(2);
            }
            else
            {
            	maxNumberLength = mSkyUSimContacts.getPbrDefNumFieldLength();
            	maxAddNumberLength = maxNumberLength;
            }
		}
		StringBuffer buf = new StringBuffer();
		appendField(buf, "BEGIN", "usim");
		// Every field is emitted in this fixed order even when the card check fails, in which case
		// the flag is 0 and all limits are 0.
		appendField(buf, "USIM", bUsim ? "1" : "0");
		appendField(buf, "MAXCOUNT", String.valueOf(maxCount));
		appendField(buf, "MAXGRPCOUNT", String.valueOf(maxGrpCount));
        appendField(buf, "MAX_NAME_LENGTH", String.valueOf(maxNameLength));
        appendField(buf, "MAX_EMAIL_LENGTH", String.valueOf(maxEmailLength));
        appendField(buf, "MAX_GROUP_NAME_LENGTH", String.valueOf(maxGroupNameLength));
        appendField(buf, "MAX_NUMBER_LENGTH", String.valueOf(maxNumberLength));
        appendField(buf, "MAX_ADD_NUMBER_LENGTH", String.valueOf(maxAddNumberLength));
        
		appendField(buf, "END", "usim");
		
		return new String(buf);
	}

}
