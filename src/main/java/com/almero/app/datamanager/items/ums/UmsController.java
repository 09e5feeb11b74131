/*
 * Abstract base for switching mass storage on and off, with a factory that lazily creates one
 * shared PlainUmsController for START_VER and returns null for any other version.
 */
package com.almero.app.datamanager.items.ums;

import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;

public abstract class UmsController extends Item {
	abstract DataProperties onUms();
	abstract DataProperties offUms();
	
	/**
	 * Created on the first request and reused by every later call.
	 */
	private static  UmsController _umsController=null;
	
	enum UmsControllerVer {
	   START_VER
	};
	
	
	static UmsController getUmsController(UmsControllerVer version)
	{
		if ( version ==  UmsControllerVer.START_VER )
		{
			if (_umsController == null)
				_umsController=new PlainUmsController();
			
			return _umsController;
		}
		return null;
	}
}
