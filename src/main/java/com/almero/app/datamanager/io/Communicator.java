/*
 * An abstract packet channel whose getCommunicator lazily creates one DmProtocolDeliver in a
 * static field and returns that same instance on later calls.
 */
package com.almero.app.datamanager.io;

import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.lib.datamanager.ObexStreamWrapper;

public abstract class Communicator implements Runnable{
	protected boolean _fromBridge = false;
	private static DmProtocolDeliver _protocolDeliver = null;
	
    public static Communicator getCommunicator () {
    	
		if (_protocolDeliver == null) {
			DataManagerUtil.writeLog("_protocolDeliver is null");
			_protocolDeliver = new DmProtocolDeliver();
		}
		
		return _protocolDeliver;
    }
    
    /**
     * The isWifi argument is ignored; this returns the same shared instance.
     */
    public static Communicator getCommunicator (boolean isWifi) {
    	return getCommunicator();
    }
    
	public abstract void setDSclass(ObexStreamWrapper dsStream);		
	public abstract void parsePacket(byte[] dataRx);
	public abstract void sendAbort();
	public abstract void sendAbortFOTA();
	public abstract void sendPacket(byte[] senddata);
	public abstract void close();
	public abstract void closeInternal();
}
