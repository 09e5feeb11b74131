/*
 * Process-wide holder of one USBio stream. getInstance creates the single instance lazily, and
 * setObexStream installs the stream. read and write pass straight through to that stream, so
 * setObexStream must run before either of them.
 */
package com.almero.lib.datamanager;

public class ObexStreamWrapper
{
	USBio _obexStream;
	private static ObexStreamWrapper _obexWrapper;
	
	private ObexStreamWrapper()
	{
		
	}
	
	public static ObexStreamWrapper getInstance()
	{
		if(_obexWrapper == null)
			_obexWrapper = new ObexStreamWrapper();
		
		return _obexWrapper;
	}
	
	public void setObexStream(USBio obexStream)
	{
		_obexStream = obexStream;
	}
	
    /**
     * Returns the native result unchanged; if no stream was set, this throws NullPointerException.
     */
    public int read(byte[] b, int off, int len)
    {
        return _obexStream.read(b, off, len);
    }

    public int write(byte[] b, int off, int len)
    {    	
    	return _obexStream.write(b, off, len);
    }
}
