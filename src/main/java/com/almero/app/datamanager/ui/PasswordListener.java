/*
 * Callback for a password outcome; the USB receiver passes true on unlock.
 */
package com.almero.app.datamanager.ui;

public interface PasswordListener
{
	void onPasswordResult(boolean result);
}
