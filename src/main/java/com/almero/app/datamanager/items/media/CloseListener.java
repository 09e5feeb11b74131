/*
 * Callback that CloseListenerManager.OnClose runs on each registered listener.
 */
package com.almero.app.datamanager.items.media;

public interface CloseListener {
	public void onClose();
}
