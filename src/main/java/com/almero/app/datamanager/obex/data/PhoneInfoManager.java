/*
 * Reports the phone's capabilities as a BEGIN:phoneinfo to END:phoneinfo text block of KEY:value
 * lines, each ending in CRLF. Most values are fixed or read from DataManagerUtil, while the SMS
 * packet size and string type depend on the SIM operator letter. The other DataManager methods do
 * nothing.
 */
package com.almero.app.datamanager.obex.data;

import android.os.Build;

import com.almero.app.datamanager.util.DataManagerUtil;

public class PhoneInfoManager implements DataManager {

    public String getAllList() {
        final String NL = "\r\n";
        StringBuffer buf = new StringBuffer();
        buf.append("BEGIN:phoneinfo" + NL);
        
        buf.append("MULTIGROUP:1" + NL);
        
        buf.append("SPEEDDIAL:1" + NL);
        
        // Only snsType 0 lists service names; any other value still sends the SNS key, with an
        // empty value.
        if (DataManagerUtil.snsType == 0) {
            buf.append("SNS:me2day;twitter;facebook" + NL);
        } else {
            buf.append("SNS:" + NL);
        }
        
        buf.append("CONTACT_LUNAR_ANNIV:1" + NL);
        
        buf.append("CONTACT_PHOTO:" + DataManagerUtil.getContactPhotoVersion() + NL);
        
        // Below Ice Cream Sandwich the Exchange account group line is left out entirely rather
        // than sent as 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            buf.append("EXCHANGE_ACCOUNT_GROUP:1" + NL);
        
        buf.append("DIARY:" + DataManagerUtil.getDiaryVersion() + NL);
        
        buf.append("MEMORIAL:" + DataManagerUtil.getMemorialVersion() + NL);

        buf.append("SCHEDULE:" + DataManagerUtil.getScheduleVersion() + NL);
        
        buf.append("MAX_SMS_SEND:10" + NL);
        
        // Operator letter to packet size: 'L' gives 80, 'K' or 'C' 140, 'S' 160, and any other
        // letter falls back to 80.
        int maxSmsPacketSize = 80;
		char cServiceProvider = DataManagerUtil.getSimOperator();
		if('L' == cServiceProvider) {
		    maxSmsPacketSize = 80;
		} else if('K' == cServiceProvider || 'C' == cServiceProvider) {
		    maxSmsPacketSize = 140;
		} else if('S' == cServiceProvider) {
		    maxSmsPacketSize = 160;
		} else {
		    maxSmsPacketSize = 80;
		}
        buf.append("MAX_SMS_PACKET:" + maxSmsPacketSize + NL);
        
        boolean isSMSSenderEditable = DataManagerUtil.isSMSSenderEditable();
        buf.append("SMS_SENDER_EDITABLE:" + isSMSSenderEditable + NL);
        
        
        int smsMaxDonboCount = DataManagerUtil.getSmsMaxDonboCount();
        buf.append("MAX_DONBO_COUNT:" + smsMaxDonboCount + NL);
        
        // Uses the same letter grouping as the packet size: 'L' 0, 'K' or 'C' 1, 'S' 2, anything
        // else 0, so a 'K' SIM reports MAX_SMS_PACKET:140 and SMS_STRING_TYPE:1.
        int smsStringType = 0;
        char cSimOperator = DataManagerUtil.getSimOperator();
        if (cSimOperator == 'L') {
            smsStringType = 0;
        } else if(cSimOperator == 'K' || cSimOperator == 'C') {
            smsStringType = 1;
        } else if(cSimOperator == 'S') {
            smsStringType = 2;
        } else {
            smsStringType = 0;
        }
        buf.append("SMS_STRING_TYPE:" + smsStringType + NL);
        
        buf.append("END:phoneinfo" + NL);
        return buf.toString();
    }

	public String get(String index) {
		return "";
	}

	public String add(String data, String index) {
		return "";
	}

	public boolean delete(String index) {
		return true;
	}
}
