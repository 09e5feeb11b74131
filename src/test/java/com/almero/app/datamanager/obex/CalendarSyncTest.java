/*
 * Drives calendar and schedule sync as the PC side does, through the pc and SYNC that
 * StartedSession provides. Each test connects and reads the calendar list, then PUTs schedule
 * blocks and GETs the list and single schedules back, comparing the text exactly. A PUT to
 * schedule or schedule/0 adds, a PUT to an existing id replaces it, and a null body deletes it.
 * The add helper reads the resulting id through result. The schedule test changes the JVM's
 * default time zone and must put it back.
 */
package com.almero.app.datamanager.obex;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.almero.app.datamanager.PcSide;
import com.almero.app.datamanager.StartedSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

public class CalendarSyncTest extends StartedSession {

	@Test
	public void calendarListMarksTheLunarCalendar() throws Exception {
		ContentValues work = new ContentValues();
		work.put(Calendars.CALENDAR_DISPLAY_NAME, "Work");
		work.put(Calendars.OWNER_ACCOUNT, "kim@example.com");
		// 0xff0000ff as a Java int is -16776961 (4278190335 minus 2^32), the colour the listing
		// reports for Work.
		work.put(Calendars.CALENDAR_COLOR, 0xff0000ff);
		// CAL_ACCESS_CONTRIBUTOR is 500 in CalendarContract and comes back in the listing's access
		// field, beside 700 for the phone's own calendar.
		work.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_CONTRIBUTOR);
		work.put(Calendars.MAX_REMINDERS, 3);
		work.put(Calendars.ALLOWED_REMINDERS, "0,1");
		work.put(Calendars.ACCOUNT_NAME, "kim@example.com");
		work.put(Calendars.ACCOUNT_TYPE, "com.google");
		// The inserted calendar is listed after the phone's own one, with id 2.
		RuntimeEnvironment.getApplication().getContentResolver().insert(Calendars.CONTENT_URI, work);
		pc.connect();
		// Only the phone's own calendar takes lunar dates.
		assertEquals("BEGIN:calendar\r\n"
				+ "CALENDARINFO:1\t내 휴대 전화\t내 달력\t내 휴대 전화\tLOCAL\t-13730510\t1\t700\t5\t0,1,2\t1\r\n"
				+ "CALENDARINFO:2\tkim@example.com\tWork\tkim@example.com\tcom.google\t-16776961\t1\t500\t3\t0,1\t0\r\n"
				+ "END:calendar\r\n", pc.get("calendar", SYNC).text());
	}

	@Test
	public void schedulesAreAddedListedUpdatedAndDeleted() throws Exception {
		// A phone west of UTC, where all-day dates and UNTIL times differ from UTC's.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// Util.initDateFormat runs right after each change of the default zone, here and in
		// finally, so it runs under the zone then in force.
		Util.initDateFormat();
		try {
			syncSchedules();
		} finally {
			// Restored in finally, so a failed assertion does not leave later tests on New York
			// time.
			TimeZone.setDefault(zone);
			Util.initDateFormat();
		}
	}

	private void syncSchedules() throws Exception {
		pc.connect();
		pc.get("calendar", SYNC);
		// A day-long span becomes all-day; a repeating event is kept with its duration.
		String single = "BEGIN:schedule\r\nTITLE:Dentist\r\nMEMO:Bring card\r\nSTART;DATE:2012-10-05 00:00:00\r\n"
				+ "END;DATE:2012-10-06 00:00:00\r\nALARMS:0;1;60\r\nLUNAR:1\r\nCALENDAR:1\r\nEND:schedule\r\n";
		String weekly = "BEGIN:schedule\r\nTITLE:Weekly meeting\r\nMEMO:Room 2\r\n"
				+ "REPEAT:FREQ=WEEKLY;UNTIL=20121231T000000Z;BYDAY=MO,WE\r\nSTART;DATE:2012-10-01 10:00:00\r\n"
				+ "END;DATE:2012-10-01 11:30:00\r\nALARMS:0;1;30\r\nALARMS:1;1;10\r\nLUNAR:0\r\nCALENDAR:1\r\nEND:schedule\r\n";
		String singleId = add("schedule", single);
		// A PUT to schedule/0 adds just as a PUT to schedule does, and each gives a new id through
		// result.
		String weeklyId = add("schedule/0", weekly);
		assertEquals(singleId + "," + weeklyId, pc.get("schedule", SYNC).text());
		assertEquals(single, pc.get("schedule/" + singleId, SYNC).text());
		// UNTIL takes the start's UTC time of day; reminders come back sorted by minutes.
		assertEquals(weekly.replace("T000000Z", "T140000Z").replace("0;1;30\r\nALARMS:1;1;10", "0;1;10\r\nALARMS:1;1;30")
				.replace("LUNAR", "DURATION:P5400S\r\nLUNAR"), pc.get("schedule/" + weeklyId, SYNC).text());

		String moved = "BEGIN:schedule\r\nTITLE:Meeting, once\r\nSTART;DATE:2012-10-08 09:00:00\r\n"
				+ "END;DATE:2012-10-08 09:30:00\r\nALARMS:0;1;15\r\nLUNAR:1\r\nCALENDAR:1\r\nEND:schedule\r\n";
		// A PUT to an existing id replaces that schedule and answers the same id; the replacement
		// drops REPEAT, and its GET shows no DURATION.
		assertEquals(weeklyId, add("schedule/" + weeklyId, moved));
		assertEquals(moved, pc.get("schedule/" + weeklyId, SYNC).text());
		// A null body deletes, and the reply code is still 0xA0.
		assertEquals(0xA0, pc.put("schedule/" + singleId, SYNC, null));
		assertEquals(weeklyId, pc.get("schedule", SYNC).text());
		// A deleted id is no longer known: its GET answers empty.
		PcSide.Reply gone = pc.get("schedule/" + singleId, SYNC);
		assertEquals(0xA0, gone.code());
		assertEquals("", gone.text());

		// A two-day all-day event from the phone's calendar, sent back with its dates unchanged,
		// stays all-day on its UTC dates.
		ContentValues trip = new ContentValues();
		trip.put(Events.CALENDAR_ID, 1);
		trip.put(Events.TITLE, "Trip");
		// 1349395200000 ms is 2012-10-05 00:00 UTC and 1349568000000 is two days later. In New
		// York both instants fall on the evening before, yet the block shows the UTC dates.
		trip.put(Events.DTSTART, 1349395200000L);
		trip.put(Events.DTEND, 1349568000000L);
		trip.put(Events.ALL_DAY, 1);
		trip.put(Events.EVENT_TIMEZONE, "UTC");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri tripUri = resolver.insert(Events.CONTENT_URI, trip);
		String tripId = String.valueOf(ContentUris.parseId(tripUri));
		String sent = "BEGIN:schedule\r\nTITLE:Trip\r\nSTART;DATE:2012-10-05 00:00:00\r\nEND;DATE:2012-10-07 00:00:00\r\n"
				+ "LUNAR:0\r\nCALENDAR:1\r\nEND:schedule\r\n";
		assertEquals(sent, pc.get("schedule/" + tripId, SYNC).text());
		// Only the title changes; the query below checks that the row kept its all-day flag and
		// its exact millis.
		assertEquals(tripId, add("schedule/" + tripId, sent.replace("Trip", "Trip home")));
		try (Cursor c = resolver.query(tripUri, new String[] {Events.ALL_DAY, Events.DTSTART, Events.DTEND}, null, null, null)) {
			c.moveToFirst();
			assertEquals("1 1349395200000 1349568000000", c.getInt(0) + " " + c.getLong(1) + " " + c.getLong(2));
		}
	}

	/**
	 * Asserts 0xA0 on the PUT, so puts expected to fail must call pc.put directly.
	 */
	private String add(String name, String block) throws Exception {
		assertEquals(0xA0, pc.put(name, SYNC, block.getBytes(StandardCharsets.UTF_8)));
		return pc.get("result", SYNC).text();
	}
}
