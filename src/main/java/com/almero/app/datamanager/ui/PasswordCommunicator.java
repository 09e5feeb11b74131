/*
 * Contract for holding one PasswordListener, read by the USB receiver.
 */
package com.almero.app.datamanager.ui;

public interface PasswordCommunicator
{
	void setPasswordListener(PasswordListener listener);
	
	PasswordListener getPasswordListener();
}
