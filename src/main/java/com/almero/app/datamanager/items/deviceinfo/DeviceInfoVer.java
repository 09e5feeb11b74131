package com.almero.app.datamanager.items.deviceinfo;

/** device info version's enumerator */
enum DeviceInfoVer {
	/**
	 * Each later version's builder extends the previous one and appends fields to its packet.
	 */
	START_VER,		/**< 처음 버전. */
	EF33S,
	EF40S,
}
