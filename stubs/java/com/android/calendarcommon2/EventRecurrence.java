/*
 * Stand-in for the platform library class com.android.calendarcommon2.EventRecurrence (not served
 * on any registry), written from DBManager's use of it: parse() reads an RFC 5545 recurrence rule
 * body such as FREQ=WEEKLY;UNTIL=20121231T000000Z;BYDAY=MO,WE and throws on a bad one; until holds
 * the UNTIL part; toString() gives every part back in the order parsed, UNTIL as until now holds it.
 */
package com.android.calendarcommon2;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventRecurrence {
	private static final String DAY = "(SU|MO|TU|WE|TH|FR|SA)";
	private static final String WEEKDAY = "[+-]?\\d{0,2}" + DAY;
	private static final String NUMBERS = "[+-]?\\d{1,3}(,[+-]?\\d{1,3})*";

	public String until;
	private final LinkedHashMap<String, String> mParts = new LinkedHashMap<String, String>();

	/** Throws IllegalArgumentException for an unknown, repeated or malformed part, or no FREQ. */
	public void parse(String recur) {
		mParts.clear();
		until = null;
		if (recur.startsWith("RRULE:")) {
			recur = recur.substring("RRULE:".length());
		}
		for (String part : recur.split(";")) {
			int eq = part.indexOf('=');
			String name = eq < 0 ? part : part.substring(0, eq);
			String pattern = valuePattern(name);
			if (pattern == null || eq < 0 || !part.substring(eq + 1).matches(pattern)
					|| mParts.put(name, part.substring(eq + 1)) != null) {
				throw new IllegalArgumentException("Bad recurrence part: " + part);
			}
		}
		if (!mParts.containsKey("FREQ") || (mParts.containsKey("UNTIL") && mParts.containsKey("COUNT"))) {
			throw new IllegalArgumentException("Bad recurrence rule: " + recur);
		}
		until = mParts.get("UNTIL");
	}

	private static String valuePattern(String name) {
		switch (name) {
		case "FREQ":
			return "SECONDLY|MINUTELY|HOURLY|DAILY|WEEKLY|MONTHLY|YEARLY";
		case "UNTIL":
			return "\\d{8}(T\\d{6}Z?)?";
		case "COUNT":
		case "INTERVAL":
			return "\\d+";
		case "WKST":
			return DAY;
		case "BYDAY":
			return WEEKDAY + "(," + WEEKDAY + ")*";
		case "BYSECOND":
		case "BYMINUTE":
		case "BYHOUR":
		case "BYMONTHDAY":
		case "BYYEARDAY":
		case "BYWEEKNO":
		case "BYMONTH":
		case "BYSETPOS":
			return NUMBERS;
		default:
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> part : mParts.entrySet()) {
			String value = "UNTIL".equals(part.getKey()) ? until : part.getValue();
			if (value != null) {
				sb.append(sb.length() > 0 ? ";" : "").append(part.getKey()).append('=').append(value);
			}
		}
		return sb.toString();
	}
}
