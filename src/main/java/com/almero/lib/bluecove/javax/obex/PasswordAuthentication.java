/*
 * Holds a user name and password as byte arrays; each getter returns the result of Utils.clone on
 * its field, not the field itself.
 */
package com.almero.lib.bluecove.javax.obex;

import com.almero.lib.bluecove.com.intel.bluetooth.Utils;

public class PasswordAuthentication 
{
    private byte[] userName;
    private byte[] password;
    
    public byte[] getUserName()
    {
        return Utils.clone(userName);
    }
    
    public byte[] getPassword()
    {
        return Utils.clone(password);
    }
}
