/*
 * Parses a BEGIN:sms text block into a sender number, a list of receiver numbers and a message
 * body, removing dashes from the numbers. Parsing happens once in the constructor; the getters
 * only return the stored results.
 */
package com.almero.app.datamanager.obex.data;

import com.almero.app.datamanager.util.DataManagerUtil;

import java.util.ArrayList;

public class SmsData extends BaseData {

	private String sendNumber;
	private ArrayList<String> arrRecvNumbers;
	private String message;

	public SmsData(String vcard) {
		this.arrRecvNumbers = new ArrayList<String>();
		parseData(vcard);
	}

	private void parseData(String data) {
		final String BEGIN_TAG = "BEGIN:sms";

		// Without the BEGIN:sms tag nothing is parsed, leaving the sender and body null and the
		// receiver list empty.
		int dataBegin = data.indexOf(BEGIN_TAG);
		if (dataBegin == -1)
			return;

		dataBegin += BEGIN_TAG.length();
		final int dataLen = data.length();

        int newline = data.indexOf("\r\n", dataBegin);
        final int nlLen = "\r\n".length();
        // Each pass reads a name from just after a CRLF up to the next colon, then the value up to
        // the following CRLF or the end of the text; for SEND:010-12 the sender becomes 01012.
        // Reading stops at END or when no colon remains.
        while (newline != -1 && newline < dataLen) {
            final int colon = data.indexOf(':', newline);
            if (colon == -1)
                break;

            final String fname = data.substring(newline + nlLen, colon);
            newline = data.indexOf("\r\n", colon + 1);
            final String value = ((newline == -1) ?
                    data.substring(colon + 1) : data.substring(colon + 1, newline));

			if ("END".equals(fname)) {
				break;
			} else if ("SEND".equals(fname)) {
				if (value != null) {
					sendNumber = value.replaceAll("-", "");
				}
			} else if (fname.startsWith("RECV;")) {
				if (value != null) {
					String recvNumber = value.replaceAll("-", "");
					arrRecvNumbers.add(recvNumber);
					DataManagerUtil.writeLog("add recv number : " + value);
				}
			} else if ("BODY".equals(fname)) {
				message = value;
			}
		}
	}


	public String getSendNumber() {
		return sendNumber;
	}

	public String[] getRecvNumbers() {
		String[] recvNumbers = arrRecvNumbers
				.toArray(new String[arrRecvNumbers.size()]);
		return recvNumbers;
	}

	public String getMessage() {
		return message;
	}
}
