/*
 * Stand-in for the phone's contacts library: the USIMContactEntry implementation that the app loads by
 * name.
 */
package com.almero.provider.skycontacts.impl;

import com.almero.provider.skycontacts.USIMContactEntry;

public class USIMContactEntryImpl extends USIMContactEntry {
	public USIMContactEntryImpl(int id, String name) {
		super(id, name);
	}
}
