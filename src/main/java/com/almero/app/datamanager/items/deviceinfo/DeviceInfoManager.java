/*
 * Abstract source of device-info and password responses, created by a factory keyed on the device
 * type.
 */
package com.almero.app.datamanager.items.deviceinfo;

import com.almero.app.datamanager.protocol.DataProperties;

abstract public class DeviceInfoManager {
	/** device info manager types */
	public static enum DeviceType {
		PLAIN_DEVICE_INFO,
	}
	
	public abstract DataProperties getDeviceInfo();
	public abstract DataProperties checkPassword();
	/**
	 * Returns null for any type other than PLAIN_DEVICE_INFO, including null.
	 */
	public static DeviceInfoManager getInstance(DeviceType type) {
		DeviceInfoManager obj = null;
		if (DeviceType.PLAIN_DEVICE_INFO == type)
			obj = new PlainDeviceInfoManager();
		
		return obj;
	}
}
