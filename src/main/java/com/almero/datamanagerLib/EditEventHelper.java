package com.almero.datamanagerLib;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.TimeZone;

/**
 * Reads events, reminders, attendees and calendars of the calendar provider into a
 * CalendarEventModel and writes a model back.
 */
public class EditEventHelper {
	/** The phone's provider keeps an event's lunar date flag in this column of Events. */
	static final String LUNAR_DATE_FLAG = "lunar_date_flag";

	public static final String[] EVENT_PROJECTION = new String[] {
		Events._ID, Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND,
		Events.DURATION, Events.ALL_DAY, Events.EVENT_TIMEZONE, Events.RRULE, Events.HAS_ALARM,
		Events.CALENDAR_ID, Events.HAS_ATTENDEE_DATA, Events.OWNER_ACCOUNT, LUNAR_DATE_FLAG,
	};

	public static final String[] ATTENDEES_PROJECTION = new String[] {
		Attendees._ID, Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL,
		Attendees.ATTENDEE_RELATIONSHIP, Attendees.ATTENDEE_STATUS,
	};

	public static final String[] REMINDERS_PROJECTION = new String[] {
		Reminders._ID, Reminders.MINUTES, Reminders.METHOD,
	};

	public static final String[] CALENDARS_PROJECTION = new String[] {
		Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.OWNER_ACCOUNT,
		Calendars.CALENDAR_COLOR, Calendars.CAN_ORGANIZER_RESPOND, Calendars.CALENDAR_ACCESS_LEVEL,
		Calendars.VISIBLE, Calendars.MAX_REMINDERS, Calendars.ALLOWED_REMINDERS,
		Calendars.ALLOWED_ATTENDEE_TYPES, Calendars.ALLOWED_AVAILABILITY, Calendars.ACCOUNT_NAME,
		Calendars.ACCOUNT_TYPE,
	};

	private ContentResolver mResolver;

	public EditEventHelper(Context context, CalendarEventModel model) {
		mResolver = context.getContentResolver();
	}

	/** Fills the model from the first row of a cursor over EVENT_PROJECTION. */
	public static void setModelFromCursor(CalendarEventModel model, Cursor cursor) {
		cursor.moveToFirst();
		model.mId = cursor.getLong(0);
		model.mTitle = cursor.getString(1);
		model.mDescription = cursor.getString(2);
		model.mStart = cursor.getLong(3);
		model.mEnd = cursor.getLong(4);
		model.mDuration = cursor.getString(5);
		model.mAllDay = cursor.getInt(6) != 0;
		model.mTimezone = cursor.getString(7);
		model.mRrule = cursor.getString(8);
		model.mHasAlarm = cursor.getInt(9) != 0;
		model.mCalendarId = cursor.getLong(10);
		model.mHasAttendeeData = cursor.getInt(11) != 0;
		model.mOwnerAccount = cursor.getString(12);
		model.mLunardateFlag = cursor.getInt(13);
		model.mModelUpdatedWithEventCursor = true;
	}

	/** Fills the model's calendar details from the first row of a cursor over CALENDARS_PROJECTION. */
	public static void setModelFromCalendarCursor(CalendarEventModel model, Cursor cursor) {
		if (!cursor.moveToFirst()) {
			return;
		}
		model.mCalendarDisplayName = cursor.getString(1);
		model.mCalendarColor = cursor.getInt(3);
		model.mOrganizerCanRespond = cursor.getInt(4) != 0;
		model.mCalendarAccessLevel = cursor.getInt(5);
		model.mCalendarMaxReminders = cursor.getInt(7);
		model.mCalendarAllowedReminders = cursor.getString(8);
		model.mCalendarAllowedAttendeeTypes = cursor.getString(9);
		model.mCalendarAllowedAvailability = cursor.getString(10);
		model.mSyncAccount = cursor.getString(11);
		model.mSyncAccountType = cursor.getString(12);
	}

	/**
	 * Inserts the model as a new event when original is null, else updates the event model.mId
	 * (the whole series). The event's reminders are replaced by the model's. A recurring event is
	 * stored with its duration and no end, a single one with its end. Returns the event's id, or -1
	 * for a null model.
	 */
	public long saveEvent(CalendarEventModel model, CalendarEventModel original, int modifyWhich) {
		if (model == null) {
			return -1;
		}
		boolean recurring = !TextUtils.isEmpty(model.mRrule);
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, model.mCalendarId);
		values.put(Events.TITLE, model.mTitle);
		values.put(Events.DESCRIPTION, model.mDescription);
		values.put(Events.DTSTART, model.mStart);
		values.put(Events.DTEND, recurring ? null : model.mEnd);
		values.put(Events.DURATION, recurring ? model.mDuration : null);
		values.put(Events.ALL_DAY, model.mAllDay ? 1 : 0);
		values.put(Events.EVENT_TIMEZONE, model.mAllDay ? Time.TIMEZONE_UTC
				: model.mTimezone != null ? model.mTimezone : TimeZone.getDefault().getID());
		values.put(Events.RRULE, recurring ? model.mRrule : null);
		values.put(Events.HAS_ALARM, model.mHasAlarm ? 1 : 0);
		values.put(LUNAR_DATE_FLAG, model.mLunardateFlag);

		long eventId;
		if (original == null) {
			eventId = ContentUris.parseId(mResolver.insert(Events.CONTENT_URI, values));
		} else {
			eventId = model.mId;
			mResolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), values, null, null);
			mResolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=?",
					new String[] { Long.toString(eventId) });
		}
		for (CalendarEventModel.ReminderEntry reminder : model.mReminders) {
			values.clear();
			values.put(Reminders.EVENT_ID, eventId);
			values.put(Reminders.MINUTES, reminder.getMinutes());
			values.put(Reminders.METHOD, reminder.getMethod());
			mResolver.insert(Reminders.CONTENT_URI, values);
		}
		return eventId;
	}
}
