/*
 * Abstract device-info item whose subclasses build a response packet, with a factory that maps
 * each version constant to its builder.
 */
package com.almero.app.datamanager.items.deviceinfo;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;

abstract public class DeviceInfo extends Item{
	/**
	 * DataProperties 객체를 만들어 가면서 현재 디바이스 정보를 기입 해 줌.
	 */
	abstract DataProperties getData();
	
	/**
	 * Every DeviceInfoVer constant is mapped, so only a null version yields null.
	 */
	static DeviceInfo getDeviceInfo(DeviceInfoVer ver) {
		DeviceInfo obj = null;
		if (DeviceInfoVer.START_VER == ver)
			obj = new PlainDeviceInfo();
		else if (DeviceInfoVer.EF33S == ver)
			obj = new EF33SDeviceInfo();
		else if (DeviceInfoVer.EF40S == ver)
			obj = new EF40SDeviceInfo();
		return obj;
	}
}
