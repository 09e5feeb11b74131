/*
 * Adds SMS limits and an operator-dependent string type after the gallery fields, and shrinks the
 * reserved block to make room.
 */
package com.almero.app.datamanager.items.deviceinfo;

import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

public class EF40SDeviceInfo extends EF33SDeviceInfo {
	private short _maxSmsSend;
	private short _maxDonboCount;
	private byte _smsStringType;
	
	
	EF40SDeviceInfo(){
		DataManagerUtil.writeLog("EF40SDeviceInfo");
	}
	
	@Override
	protected void loadExData(){
		super.loadExData();
		DataManagerUtil.writeLog("EF40SDeviceInfo loadExData()");
		_maxSmsSend = 10;
		_maxDonboCount = (short) DataManagerUtil.getSmsMaxDonboCount();
		
		char operator = DataManagerUtil.getSimOperator();
		// Maps the SIM operator letter: 'L' gives 0, 'K' or 'C' give 1, 'S' gives 2, and anything
		// else falls back to 0.
		if('L' == operator ){
			_smsStringType = 0;
		}else if('K' == operator || 'C' == operator){
			_smsStringType = 1;
		}else if('S' == operator ){
			_smsStringType = 2;
		}else{
			_smsStringType = 0;
		}
		
	}
	
	@Override
	protected void addExData(ByteArray array) {
		super.addExData(array);
		DataManagerUtil.writeLog("EF40SDeviceInfo addExData()");
		array.add(_maxSmsSend);
		array.add(_maxDonboCount);
		array.add(_smsStringType);
	}

	@Override
	protected void initReserved() {
		// Five fewer than the parent's 28, the size of two shorts and a byte.
		_reserved = new byte[23];
	}
}
