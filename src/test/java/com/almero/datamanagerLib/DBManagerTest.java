package com.almero.datamanagerLib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.almero.app.datamanager.obex.Util;
import com.almero.app.datamanager.obex.calendar.CalendarManager;
import com.almero.app.datamanager.obex.calendar.ScheduleManager;
import com.android.providers.calendar.stub.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	private Context mContext;

	@Before
	public void setUp() {
		Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarProvider.AUTHORITY);
		mContext = RuntimeEnvironment.getApplication();
		Util.initDateFormat();
	}

	@Test
	public void repeatingScheduleWithRemindersReadsBackAsWritten() {
		// The PC lists the calendars first: the phone's own calendar 1 takes lunar dates.
		new CalendarManager(mContext).getAllList();
		long start = new GregorianCalendar(2012, 9, 1, 10, 0, 0).getTimeInMillis();
		String startText = Util.longToDateTime(start);
		String endText = Util.longToDateTime(start + 90 * 60 * 1000);
		SimpleDateFormat utcTime = new SimpleDateFormat("HHmmss");
		utcTime.setTimeZone(TimeZone.getTimeZone("UTC"));

		ScheduleManager manager = new ScheduleManager(mContext);
		String id = manager.add("BEGIN:schedule\r\nTITLE:Weekly meeting\r\nMEMO:Room 2\r\n"
				+ "REPEAT:FREQ=WEEKLY;UNTIL=20121231T000000Z;BYDAY=MO,WE\r\n"
				+ "START;DATE:" + startText + "\r\nEND;DATE:" + endText + "\r\n"
				+ "ALARMS:0;1;30\r\nALARMS:1;1;10\r\nLUNAR:1\r\nCALENDAR:1\r\nEND:schedule\r\n", null);

		assertEquals(id, manager.getAllList());
		// UNTIL takes the start's UTC time of day; reminders come back sorted by minutes.
		assertEquals("BEGIN:schedule\r\nTITLE:Weekly meeting\r\nMEMO:Room 2\r\n"
				+ "REPEAT:FREQ=WEEKLY;UNTIL=20121231T" + utcTime.format(start) + "Z;BYDAY=MO,WE\r\n"
				+ "START;DATE:" + startText + "\r\nEND;DATE:" + endText + "\r\n"
				+ "ALARMS:0;1;10\r\nALARMS:1;1;30\r\nDURATION:P5400S\r\nLUNAR:1\r\nCALENDAR:1\r\n"
				+ "END:schedule\r\n", manager.get(id));
	}
}
