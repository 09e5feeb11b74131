/*
 * Base for parsed records: holds an error code that starts as OK, and writes name:value lines,
 * skipping empty values.
 */
package com.almero.app.datamanager.obex.data;

import com.almero.app.datamanager.obex.Util;

public class BaseData {
	public String errorCode; // Result Code 대신에 저장만 해두고 파싱은 안한다.

	public BaseData() {
		super();
		errorCode = "OK";
	}

	protected void appendField(StringBuffer out, String name, String val) {
		if (!Util.isNullOrEmpty(val)) {
			out.append(name).append(":").append(val).append("\r\n");
		}
	}
}
