/*
 * Stand-in for the phone's contacts library: the USIMContactManageHelper implementation that the app loads by
 * name.
 */
package com.almero.provider.skycontacts.impl;

import android.content.Context;

import com.almero.provider.skycontacts.USIMContactManageHelper;

public class USIMContactManageHelperImpl extends USIMContactManageHelper {
	public USIMContactManageHelperImpl(Context context) {
		super(context);
	}
}
