/*
 * Carries one calendar event between the provider cursors and the save path. EditEventHelper fills
 * the fields straight from cursor columns, and saveEvent writes them back with no accessors in
 * between. Reminders sit in a list, and attendees in an insertion-ordered map keyed by e-mail.
 */
package com.almero.datamanagerLib;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One event of the calendar provider, with its calendar's details, reminders and attendees.
 */
public class CalendarEventModel {
	public String mUri;
	/**
	 * Stays -1 until setModelFromCursor copies the row's id; when an original is given, saveEvent
	 * uses it as the event to update.
	 */
	public long mId = -1;
	public long mCalendarId = -1;
	public String mCalendarDisplayName;
	public int mCalendarColor;
	public int mCalendarMaxReminders;
	public String mCalendarAllowedReminders;
	public String mCalendarAllowedAttendeeTypes;
	public String mCalendarAllowedAvailability;
	public int mCalendarAccessLevel;
	public String mSyncId;
	public String mSyncAccount;
	public String mSyncAccountType;
	public String mOwnerAccount;
	public String mTitle;
	public String mLocation;
	public String mDescription;
	public String mRrule;
	public String mOrganizer;
	public String mOrganizerDisplayName;
	public boolean mIsOrganizer;
	public boolean mIsFirstEventInSeries;
	public long mStart;
	public long mOriginalStart;
	/**
	 * saveEvent stores this end only when mRrule is empty; a recurring event gets mDuration
	 * instead.
	 */
	public long mEnd;
	public long mOriginalEnd;
	public String mDuration;
	public String mTimezone;
	public String mTimezone2;
	public boolean mAllDay;
	public boolean mHasAlarm;
	public int mAvailability;
	public int mLunardateFlag;
	public boolean mHasAttendeeData;
	public int mSelfAttendeeStatus;
	public int mOwnerAttendeeId;
	public String mOriginalSyncId;
	public long mOriginalId;
	public long mOriginalTime;
	public boolean mOriginalAllDay;
	public boolean mGuestsCanModify;
	public boolean mGuestsCanInviteOthers;
	public boolean mGuestsCanSeeGuests;
	public boolean mOrganizerCanRespond;
	public boolean mModelUpdatedWithEventCursor;
	public int mAccessLevel;
	/**
	 * saveEvent inserts one Reminders row per entry; on an update it first deletes the event's old
	 * rows.
	 */
	public ArrayList<ReminderEntry> mReminders = new ArrayList<ReminderEntry>();
	public ArrayList<ReminderEntry> mDefaultReminders = new ArrayList<ReminderEntry>();
	/**
	 * A re-added e-mail replaces the value but keeps the place it was first given, as a
	 * LinkedHashMap does.
	 */
	public LinkedHashMap<String, Attendee> mAttendeesList = new LinkedHashMap<String, Attendee>();

	/** Attendees are keyed by e-mail, so a second entry with the same e-mail replaces the first. */
	public void addAttendee(Attendee attendee) {
		mAttendeesList.put(attendee.mEmail, attendee);
	}

	public static class Attendee {
		public String mName;
		public String mEmail;
		public int mStatus;

		public Attendee(String name, String email) {
			this(name, email, 0);
		}

		public Attendee(String name, String email, int status) {
			mName = name;
			mEmail = email;
			mStatus = status;
		}
	}

	/**
	 * A reminder: minutes before the start and its method. Sorted by minutes, then method.
	 */
	public static class ReminderEntry implements Comparable<ReminderEntry> {
		private final int mMinutes;
		private final int mMethod;

		/**
		 * The constructor is private, so valueOf is the only way to build an entry; the fields are
		 * final, so an entry never changes after that.
		 */
		private ReminderEntry(int minutes, int method) {
			mMinutes = minutes;
			mMethod = method;
		}

		public static ReminderEntry valueOf(int minutes, int method) {
			return new ReminderEntry(minutes, method);
		}

		public int getMinutes() {
			return mMinutes;
		}

		public int getMethod() {
			return mMethod;
		}

		@Override
		public int compareTo(ReminderEntry other) {
			// Minutes decide first, so 10 sorts before 30; only two entries with equal minutes
			// fall back to the method.
			if (mMinutes != other.mMinutes) {
				return mMinutes < other.mMinutes ? -1 : 1;
			}
			return mMethod - other.mMethod;
		}
	}
}
