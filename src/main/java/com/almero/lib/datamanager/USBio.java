/*
 * Java side of the native USB link. The usbio library loads when the class initializes, and an
 * UnsatisfiedLinkError is thrown if it is missing.
 */
package com.almero.lib.datamanager;

public class USBio {
	public native String open(String msg);
	public native String close();
    public native int write(byte[] writeByte, int offset, int size);
    public native int read(byte[] readByte, int offset, int size); 
    
    static
    {
    	System.loadLibrary("usbio");
    }
}
