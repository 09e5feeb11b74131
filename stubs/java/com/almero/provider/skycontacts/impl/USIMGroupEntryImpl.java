/*
 * Stand-in for the phone's contacts library: the USIMGroupEntry implementation that the app loads by
 * name.
 */
package com.almero.provider.skycontacts.impl;

import com.almero.provider.skycontacts.USIMGroupEntry;

public class USIMGroupEntryImpl extends USIMGroupEntry {
	public USIMGroupEntryImpl(int id, String name) {
		super(id, name);
	}
}
