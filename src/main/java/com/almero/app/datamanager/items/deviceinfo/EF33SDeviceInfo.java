/*
 * Extends the plain device info with a gallery-style flag and the Wi-Fi packet limit, and swaps
 * the group name. The reserved block shrinks to keep the trailing block the same length.
 */
package com.almero.app.datamanager.items.deviceinfo;

import com.almero.app.datamanager.items.PlainItemConstant;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

public class EF33SDeviceInfo extends PlainDeviceInfo {
	private byte _supportGalleryStyle;
	private short _wifiMaxPacketSize;
	
	
	EF33SDeviceInfo(){
		DataManagerUtil.writeLog("EF30SDeviceInfo");
	}
	
	private void loadStyle(){
		_supportGalleryStyle = 1;	
	}
	
	private void loadWifiMaxPacket(){
		_wifiMaxPacketSize = PlainItemConstant.WIFI_TRANSFER_MAX_SIZE;
	}
	
	private void changeGroupName(){
		String groupName = "NDM_AN_102";
		System.arraycopy(groupName.getBytes(), 0, _groupName, 0, groupName.getBytes().length);
	}
	
	@Override
	protected void loadExData(){
		DataManagerUtil.writeLog("EF33SDeviceInfo loadExData()");
		// Runs after loadBasicData has written the plain group name; the new name has the same
		// ten-byte length, so it overwrites the old one completely.
		changeGroupName();
		loadStyle();
		loadWifiMaxPacket();
	}

	@Override
	protected void addExData(ByteArray array) {
		DataManagerUtil.writeLog("EF30SDeviceInfo addExData()");
		array.add(_supportGalleryStyle);
		array.add(_wifiMaxPacketSize);
	}
	
	@Override
	protected void initReserved() {
		// Three fewer than the plain 31, the size of the byte and the short that addExData
		// appends.
		_reserved = new byte[28];
	}
}
