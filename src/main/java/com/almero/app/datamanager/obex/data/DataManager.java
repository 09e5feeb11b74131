/*
 * Common contract the OBEX data managers implement for list, get, add and delete.
 */
package com.almero.app.datamanager.obex.data;

public interface DataManager {
	String getAllList();
	String get(String name);
	String add(String data, String name);
	boolean delete(String index); 
}
