package com.almero.app.datamanager.obex;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.CalendarContract.Calendars;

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
		work.put(Calendars.CALENDAR_COLOR, 0xff0000ff);
		work.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_CONTRIBUTOR);
		work.put(Calendars.MAX_REMINDERS, 3);
		work.put(Calendars.ALLOWED_REMINDERS, "0,1");
		work.put(Calendars.ACCOUNT_NAME, "kim@example.com");
		work.put(Calendars.ACCOUNT_TYPE, "com.google");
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
		Util.initDateFormat();
		try {
			syncSchedules();
		} finally {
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
		String weeklyId = add("schedule/0", weekly);
		assertEquals(singleId + "," + weeklyId, pc.get("schedule", SYNC).text());
		assertEquals(single, pc.get("schedule/" + singleId, SYNC).text());
		// UNTIL takes the start's UTC time of day; reminders come back sorted by minutes.
		assertEquals(weekly.replace("T000000Z", "T140000Z").replace("0;1;30\r\nALARMS:1;1;10", "0;1;10\r\nALARMS:1;1;30")
				.replace("LUNAR", "DURATION:P5400S\r\nLUNAR"), pc.get("schedule/" + weeklyId, SYNC).text());

		String moved = "BEGIN:schedule\r\nTITLE:Meeting, once\r\nSTART;DATE:2012-10-08 09:00:00\r\n"
				+ "END;DATE:2012-10-08 09:30:00\r\nALARMS:0;1;15\r\nLUNAR:1\r\nCALENDAR:1\r\nEND:schedule\r\n";
		assertEquals(weeklyId, add("schedule/" + weeklyId, moved));
		assertEquals(moved, pc.get("schedule/" + weeklyId, SYNC).text());
		assertEquals(0xA0, pc.put("schedule/" + singleId, SYNC, null));
		assertEquals(weeklyId, pc.get("schedule", SYNC).text());
		// A deleted id is no longer known: its GET answers empty.
		PcSide.Reply gone = pc.get("schedule/" + singleId, SYNC);
		assertEquals(0xA0, gone.code());
		assertEquals("", gone.text());
	}

	private String add(String name, String block) throws Exception {
		assertEquals(0xA0, pc.put(name, SYNC, block.getBytes(StandardCharsets.UTF_8)));
		return pc.get("result", SYNC).text();
	}
}
