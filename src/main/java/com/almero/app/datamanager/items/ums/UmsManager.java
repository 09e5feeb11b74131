/*
 * Entry point that hands mass storage on and off requests to the shared START_VER controller;
 * getInstance makes a new manager on each call, and both methods always return null.
 */
package com.almero.app.datamanager.items.ums;

import com.almero.app.datamanager.protocol.DataProperties;

public class UmsManager {

	public static UmsManager getInstance() {
		return new UmsManager();
	}
	
	public DataProperties onUms()
	{ 
		UmsController umsCtrl=UmsController.getUmsController(UmsController.UmsControllerVer.START_VER);
		if(umsCtrl!=null)
			umsCtrl.onUms();
		
		return null;		
	}

	public DataProperties offUms()
	{ 
		UmsController umsCtrl=UmsController.getUmsController(UmsController.UmsControllerVer.START_VER);
		if(umsCtrl!=null)
			umsCtrl.offUms();	
		
		return null;		
	}

}
