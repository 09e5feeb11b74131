/*
 * Stand-in for the phone's contacts library: the SpeedDialEntry implementation that the app loads by
 * name.
 */
package com.almero.provider.skycontacts.impl;

import com.almero.provider.skycontacts.SpeedDialEntry;

public class SpeedDialEntryImpl extends SpeedDialEntry {
	public SpeedDialEntryImpl(int speedDial, String number) {
		super(speedDial, number);
	}
}
