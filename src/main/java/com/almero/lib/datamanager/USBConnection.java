/*
 * Adapts the shared ObexStreamWrapper to StreamConnection so that code can use ordinary Java
 * streams over the native USB link. Each open call builds a new stream object, and all of them
 * read and write through the same wrapper. close does nothing, so the wrapper and the native
 * stream are left as they were.
 */
package com.almero.lib.datamanager;

import com.almero.lib.bluecove.javax.microedition.io.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class USBConnection implements StreamConnection
{	
	private ObexStreamWrapper usb;
	public USBConnection(ObexStreamWrapper usb)
	{
		this.usb = usb;
	} 
	@Override
	public InputStream openInputStream() throws IOException
	{
		return new USBInputStream();
	}

	@Override
	public void close() throws IOException {}

	@Override
	public OutputStream openOutputStream() throws IOException
	{
		return new USBOutputStream();
	}
    
    private class USBInputStream extends InputStream 
    {
    	/**
    	 * One-byte scratch buffer that read() reuses, one per stream instance.
    	 */
    	private byte[] buf = new byte[1];
        
        public USBInputStream()
        {    
        	
        }

        @Override
        public int read() throws IOException
        {
            // Any result other than exactly one byte, zero or a negative code included, throws
            // instead of returning -1.
            int r = usb.read(buf, 0, 1);
            if(r != 1) {
                throw new IOException("read error : " + r);
            }
            // Masking maps the signed byte into 0..255, so byte -1 becomes 255.
            return buf[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
        	// A failed native read (zero or a negative error code) throws, as read() does.
        	int n = usb.read(b, off, len);
        	if(n <= 0) {
        	    throw new IOException("read error : " + n);
        	}
        	return n;
        }
    }
    
    private class USBOutputStream extends OutputStream 
    {
    	private byte[] buf = new byte[1];
        
        public USBOutputStream() 
        {        	
        	
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            int r = usb.write(b, off, len);
            // The native write reports success as 0, not as a byte count; any other value throws.
            if(r != 0) {
                throw new IOException("write error : " + r);
            }
        }

        @Override
        public void write(int b) throws IOException
        {
            // Only the low eight bits of b are sent, so 0x1FF goes out as 0xFF.
            buf[0] = (byte)b;
            int r = usb.write(buf, 0, 1);
            if(r != 0) {
                throw new IOException("write error : " + r);
            }
        }
    }
}
