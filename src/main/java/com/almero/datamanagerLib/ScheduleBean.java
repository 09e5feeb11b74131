/*
 * Holds one schedule record as plain public fields, with getters and setters over the same fields,
 * so a value written one way is read the other way. Not every field has both: the id has only a
 * setter, the calendar id only a getter, and the reminders list only the field. initialize resets
 * all of it, so one bean can be reused for the next record.
 */
package com.almero.datamanagerLib;

import java.util.ArrayList;

/**
 * One schedule as the PC sees it. DBManager uses the fields, ScheduleData the accessors on the
 * same storage.
 */
public class ScheduleBean {
	public long Schedule_Id;
	public String Schedule_Title;
	public String Schedule_Memo;
	public String Schedule_Repetiton;
	public long Schedule_StartDate;
	public long Schedule_EndDate;
	public String Schedule_Duration;
	public int Schedule_Alarm;
	public boolean Schedule_IsAllDay;
	public String Schedule_TimeZone;
	public int Schedule_LunarDateFlag;
	public long Schedule_CalendarID;
	public String Schedule_Date;
	/**
	 * The list is made once with the bean; initialize empties it instead of making a new one, so a
	 * reference held elsewhere sees it cleared.
	 */
	public ArrayList<Reminder> mReminders = new ArrayList<Reminder>();

	/**
	 * Empty texts, no alarm, no calendar (-1) and a null time zone, which DBManager reads as the
	 * device's own.
	 */
	public void initialize() {
		// Every field of the bean is reset here, so values of the previous record cannot carry
		// over into the next one.
		Schedule_Id = 0;
		Schedule_Title = "";
		Schedule_Memo = "";
		Schedule_Repetiton = "";
		Schedule_StartDate = 0;
		Schedule_EndDate = 0;
		Schedule_Duration = "";
		Schedule_Alarm = 0;
		Schedule_IsAllDay = false;
		Schedule_TimeZone = null;
		Schedule_LunarDateFlag = 0;
		// With no setter, this -1 stays until the field itself is written, so getCalendarID
		// returns -1 for a bean filled only through setters.
		Schedule_CalendarID = -1;
		Schedule_Date = "";
		mReminders.clear();
	}

	/**
	 * The id has no getter; callers read Schedule_Id directly.
	 */
	public void setScheduleID(long id) {
		Schedule_Id = id;
	}

	public String getScheduleTitle() {
		return Schedule_Title;
	}

	public void setScheduleTitle(String title) {
		Schedule_Title = title;
	}

	public String getScheduleMemo() {
		return Schedule_Memo;
	}

	public void setScheduleMemo(String memo) {
		Schedule_Memo = memo;
	}

	public String getScheduleRepetiton() {
		return Schedule_Repetiton;
	}

	public void setScheduleRepetiton(String repetiton) {
		Schedule_Repetiton = repetiton;
	}

	public long getScheduleStartDate() {
		return Schedule_StartDate;
	}

	public void setScheduleStartDate(long startDate) {
		Schedule_StartDate = startDate;
	}

	public long getScheduleEndDate() {
		return Schedule_EndDate;
	}

	public void setScheduleEndDate(long endDate) {
		Schedule_EndDate = endDate;
	}

	public String getScheduleDuration() {
		return Schedule_Duration;
	}

	public void setScheduleDuration(String duration) {
		Schedule_Duration = duration;
	}

	public int getScheduleAlarm() {
		return Schedule_Alarm;
	}

	public void setScheduleAlarm(int alarm) {
		Schedule_Alarm = alarm;
	}

	public boolean getIsAllDay() {
		return Schedule_IsAllDay;
	}

	public void setIsAllDay(boolean isAllDay) {
		Schedule_IsAllDay = isAllDay;
	}

	public String getTimeZone() {
		return Schedule_TimeZone;
	}

	public void setTimeZone(String timeZone) {
		Schedule_TimeZone = timeZone;
	}

	public int getLunarDateFlag() {
		return Schedule_LunarDateFlag;
	}

	public void setLunarDateFlag(int lunarDateFlag) {
		Schedule_LunarDateFlag = lunarDateFlag;
	}

	public long getCalendarID() {
		return Schedule_CalendarID;
	}

	public String getScheduleDate() {
		return Schedule_Date;
	}

	public void setScheduleDate(String date) {
		Schedule_Date = date;
	}

	/**
	 * One alarm: minutes before the start and the reminder method.
	 */
	public static class Reminder {
		private int mMinutes;
		private int mMethod;

		/**
		 * This is the only way to set a reminder's values; a Reminder made with new holds 0
		 * minutes and method 0. Unlike ReminderEntry, it has no ordering.
		 */
		public static Reminder valueOf(int minutes, int method) {
			Reminder reminder = new Reminder();
			reminder.mMinutes = minutes;
			reminder.mMethod = method;
			return reminder;
		}

		public int getMinutes() {
			return mMinutes;
		}

		public int getMethod() {
			return mMethod;
		}
	}
}
