/*
 * Base for response items, holding the status code they serialize.
 */
package com.almero.app.datamanager.items;

abstract public class Item {
	protected short _status;
}
