/*
 * Callback contract with one method for ending a notification.
 */
package com.almero.app.datamanager.ui;

public interface NotificationListener
{
	public void finishNotification();
}
