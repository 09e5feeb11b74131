/*
 * Mutable result a handler returns for one request: the reply payload, plus flags that
 * PlainProtocolManager.parse copies into the reply header.
 */
package com.almero.app.datamanager.protocol;

public class DataProperties{
	//data properties
	String _title;
	/**
	 * Reply body placed after the header; if left null, parse sends a default body instead.
	 */
	byte[] _response;
	long _size;
	long _tranSize;
	/**
	 * parse raises the reply's ack flag when either _readFile or _ack is true.
	 */
	boolean _readFile = false;
	boolean _moreFlag = false;
	boolean _ack;
	int _result = 0;
		
	public  void setTitle(String title)
	{
		_title = title;
	}
	
	public  void setSize(long size)
	{
		_size = size;
	}
	
	public  void setTransportSize(long size)
	{
		_tranSize = size;
	}
	
	public  void setResponsePacket(byte[] response)
	{
		_response = response;
	}
	
	public byte[] getResponsePacket()
	{
		return _response;
	}
	
	public  void setAck(boolean ack)
	{
		_ack = ack;
	}
	
	public  boolean isAck()
	{
		return _ack;
	}
	
	public  void setReadFile(boolean readFile)
	{
		_readFile = readFile;
	}
	
	public  boolean isReadFile()
	{
		return _readFile;
	}
	
	public  void setMoreFlag(boolean more)
	{
		_moreFlag = more;
	}
	
	public  boolean isMoreFlag()
	{
		return _moreFlag;
	}
	
	public  void setResult(int result)
	{
		_result = result;
	}
}
