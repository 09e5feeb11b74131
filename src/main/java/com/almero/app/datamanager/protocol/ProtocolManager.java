/*
 * Abstract entry point that hands out a protocol handler for a type. Every type resolves to the
 * plain protocol singleton, which turns request packets into reply packets.
 */
package com.almero.app.datamanager.protocol;

public abstract class ProtocolManager {
	
    public enum ProtocolType {
    	PLAIN,
    };

    ProtocolManager()
    {
    }

	public static ProtocolManager getInstance(ProtocolType type)
	{
        if (type == ProtocolType.PLAIN)
      		return PlainProtocolManager.getInstance();
        
        return PlainProtocolManager.getInstance();
    }
	
    public abstract byte[] parse(byte[] message);
    public abstract PlainHeader getPlainHeader();
}
