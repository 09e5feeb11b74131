package com.almero.app.datamanager.items.deviceinfo;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.io.DmProtocolDeliver;
import com.almero.app.datamanager.items.Item;
import com.almero.app.datamanager.protocol.DataProperties;
import com.almero.app.datamanager.ui.PasswordListener;
import com.almero.app.datamanager.util.ByteArray;
import com.almero.app.datamanager.util.DataManagerUtil;

/** set application's password and insert response message packet */
class Password extends Item implements PasswordListener {	
	private short _itemCount;
	private DataProperties _dataProperties = new DataProperties();
	
	Password(){
		
	}
	
	/**
	 * Set either by doPwdActivity or later by onPasswordResult.
	 */
	boolean _isPwdResultOk = false;
	
	/**
	 * password activity create, password check result is ok, then send response message
	 * @return response data, or null while the password check is pending
	 */
	DataProperties getData(){
		// When a pattern lock is set, this returns null and the result arrives later through
		// onPasswordResult.
		return true == doPwdActivity() ? makeResultData(_isPwdResultOk) : null;
	}
	
	/**
	 * The packet is the item count (0) followed by the status, which is 0 on success and 10 on
	 * failure.
	 */
	DataProperties makeResultData(boolean result){
		if(result)
			_status = 0;
		else
			_status = 10;			// password fail
		_itemCount = 0;
		ByteArray array = new ByteArray();
		array.add(_itemCount);
		array.add(_status);
		
		byte []responsePacket = array.get();
		_dataProperties.setSize(responsePacket.length);
		_dataProperties.setTransportSize(0);
		_dataProperties.setResponsePacket(responsePacket);
		return _dataProperties;
	}

	/** create password activity */
	private boolean doPwdActivity(){
		// The listener is registered before the lock check, so it is already in place if the check
		// stays pending.
		if(false == DataManagerUtil.setPwdListener(this)){
			_isPwdResultOk = false;
			return true;				//리스너 설정 실패 시 실패 결과를 바로 반환
		}
		if(false == DataManagerUtil.isPatternLock()){			//잠금설정이 되지 있지 않다면
			_isPwdResultOk = true;
			return true; 			//말 그대로 계쏙 진행함
		}
		
		// The lock is set, so the check is pending and no result is available yet.
		return false;
	}

	@Override
	public void onPasswordResult(boolean isCheckOK) {
		DataManagerUtil.writeLog("called onPasswordResult="+isCheckOK);
		_isPwdResultOk = isCheckOK;
		Communicator comm = Communicator.getCommunicator();
		// Without a communicator the result is only stored and no response is sent.
		if(null != comm){
			// Any communicator that is not a DmProtocolDeliver throws ClassCastException here.
			DmProtocolDeliver deliver = (DmProtocolDeliver)comm; 
			deliver.sendPasswordResponse();
		}
		
	}

}
