/*
 * Chooses the device-info version from string resources and builds its packet, and runs the
 * password check only while a shared flag is unset.
 */
package com.almero.app.datamanager.items.deviceinfo;

import android.util.Log;

import com.almero.app.datamanager.pi2.R;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.util.DataManagerUtil;

public class PlainDeviceInfoManager extends DeviceInfoManager {
	
	@Override
	public DataProperties getDeviceInfo() {
		
		String galleryStyle = DataManagerUtil.getContext().getString(R.string.SUPPORTED_GALLERY_STYLE);
		Log.d("DM-DEBUG","DataManager info 120628");
		DeviceInfoVer enumInfo;
		// Both comparisons are case-sensitive, and the SMS flag overrides the gallery flag: with
		// both set to "TRUE", EF40S is chosen; with only the gallery flag, EF33S.
		if(galleryStyle.equals("TRUE")) enumInfo = DeviceInfoVer.EF33S;
		else enumInfo = DeviceInfoVer.START_VER;
		
		// sms엔진 업그레이드를 한 폰에서는 ver값을 40으로 증가시킨다
		String smsEngine = DataManagerUtil.getContext().getString(R.string.SMS_MULTI_SEND);
		if(smsEngine.equals("TRUE")) {
			enumInfo = DeviceInfoVer.EF40S;
		}
		
		DeviceInfo info =  DeviceInfo.getDeviceInfo(enumInfo);  		
		if(null != info){
			 return info.getData();
		}else{
			return null;
		}
	}

	/**
	 * After the first call sets the flag, later calls return null until other code clears it; the
	 * first call may also return null while the password prompt is pending.
	 */
	public DataProperties checkPassword() {
		boolean isCalled = DataManagerUtil.isCalledPwd();
		DataProperties result = null;
		if(false == isCalled){
			//mark the password check as called, then run it
			
			DataManagerUtil.setCalledPwd(true);
			Password pwd = new Password();
			result = pwd.getData();
		}else{
			DataManagerUtil.writeLog("checkPassword isCalledPwd true");
		}
	
		return result;
	}
}
