/*
 * Stores a single PasswordListener; setting replaces the previous one, and null is accepted.
 */
package com.almero.app.datamanager.ui;

public class PasswordHandler implements PasswordCommunicator
{
	private PasswordListener _pwdListener;

	@Override
	public void setPasswordListener(PasswordListener listener) {
		_pwdListener = listener;
	}

	@Override
	public PasswordListener getPasswordListener() {
		return _pwdListener;
	}

}
