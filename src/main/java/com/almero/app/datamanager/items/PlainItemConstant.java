/*
 * Holds transfer size limits read from string resources at class load and picks one of them as the
 * response item size by connection type. setResponseSize must run before getResponseSize, which
 * returns zero until then.
 */
package com.almero.app.datamanager.items;

import com.almero.app.datamanager.pi2.R;
import com.almero.app.datamanager.util.DataManagerUtil;

/**
 * Item's constant value
 *
 */
public class PlainItemConstant {
	/**
	 * Plain item's response packet size value
	 */
	public static final short RESPONSE_PACKET_SIZE = Short.parseShort(DataManagerUtil.getXMLStringValue(R.string.USB_FILE_TRANSFER_MAX_SIZE));
	
	public static final short WIFI_TRANSFER_MAX_SIZE = Short.parseShort(DataManagerUtil.getXMLStringValue(R.string.WIFI_FILE_TRANSFER_MAX_SIZE));
	
	private static short RESPONSE_ITEM_SIZE;
	
	public static void setResponseSize(){
        // The choice is made again on every call, so the size follows the current connection.
        if(DataManagerUtil.isWifiConnection()){
        	RESPONSE_ITEM_SIZE = WIFI_TRANSFER_MAX_SIZE;
        	DataManagerUtil.writeLog("PlainItemConstant Wifi");
        }else{
        	RESPONSE_ITEM_SIZE = RESPONSE_PACKET_SIZE;
        	DataManagerUtil.writeLog("PlainItemConstant usb");
        }		
	}

	public static short getResponseSize(){
		return RESPONSE_ITEM_SIZE;
	}

}
