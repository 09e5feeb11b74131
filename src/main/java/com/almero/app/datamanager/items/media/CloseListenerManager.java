/*
 * Lazily created shared registry of CloseListener objects. FileReader registers itself when it
 * opens a file and unregisters in its onClose. OnClose calls onClose on every listener registered
 * at that moment. The list keeps duplicates, so a listener added twice is called twice and needs
 * two removals.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.util.DataManagerUtil;

import java.util.ArrayList;

public class CloseListenerManager {
	private ArrayList<CloseListener> _arrayList = new ArrayList<CloseListener>();
	private static CloseListenerManager _instance = null;
	
	private CloseListenerManager(){}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static CloseListenerManager getInstance(){
		if(_instance == null){
			_instance = new CloseListenerManager();
		}
		return _instance;	
	}
    
	public void addCloseListener(CloseListener listener) {
		DataManagerUtil.writeLog("1 _arrayList.size()=" + _arrayList.size());
		_arrayList.add(listener);
		DataManagerUtil.writeLog("2 _arrayList.size()=" + _arrayList.size());
	}
	
	public void removeCloseListener(CloseListener listener) {
		DataManagerUtil.writeLog("before _arrayList.size()=" + _arrayList.size());
		_arrayList.remove(listener);
		DataManagerUtil.writeLog("after _arrayList.size()=" + _arrayList.size());
	}
	
	public void OnClose() {
		DataManagerUtil.writeLog("OnClose _arrayList.size()=" + _arrayList.size());
		// Listeners may remove themselves while closing, so iterate over a copy
		ArrayList<CloseListener> listeners = new ArrayList<CloseListener>(_arrayList);
		for(int i =0; i<listeners.size(); i++){
			listeners.get(i).onClose();
		}
	}
}
