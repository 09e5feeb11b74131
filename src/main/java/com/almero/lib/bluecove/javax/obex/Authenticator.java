/*
 * Callbacks an implementer supplies: credentials in answer to a challenge, and bytes for a given
 * user name.
 */
package com.almero.lib.bluecove.javax.obex;

public interface Authenticator
{
    public PasswordAuthentication onAuthenticationChallenge(String description, boolean isUserIDRequired, boolean isFullAccess);
    public byte[] onAuthenticationResponse(byte[] userName);
}
