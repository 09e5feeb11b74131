/*
 * Moves schedule data between a ScheduleBean and the Android calendar provider's event rows, using
 * CalendarEventModel as the middle form and EditEventHelper to write it. A save converts the bean
 * into a fresh model and hands it to saveEvent. An update first loads the stored event through
 * getModelFromCursor, which adds attendees, reminders and calendar details with further queries.
 * It then lays the bean's fields over a model that keeps everything else from the stored one.
 * Reads go the other way through convertModelToScheduleBean, a delete runs only on owner-level
 * calendars, and every method is static and closes its own cursors.
 */
package com.almero.datamanagerLib;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.android.calendarcommon2.EventRecurrence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class DBManager {
	
	/**
	 * A positive calendar_id overwrites the bean's own calendar id before conversion, while zero
	 * or a negative value keeps the bean's. The result is whatever saveEvent returns for a model
	 * with no original and mode 0.
	 */
	public static long saveSchedule(Context context,ScheduleBean scheduleBean,long calendar_id){

		EditEventHelper helper = new EditEventHelper(context,null);
	
		if(calendar_id>0)
			scheduleBean.Schedule_CalendarID = calendar_id;
		
		CalendarEventModel model = convertScheduleBeanToModel(context,scheduleBean);
		
		return helper.saveEvent(model, null, 0);

	}
	
	/**
	 * The event to change is chosen by schedule_id, not by the bean's Schedule_Id. The bean
	 * supplies only the fields that updateScheduleBeanToModel copies, and the stored model
	 * supplies the rest.
	 */
	public static long updateSchedule(Context context,ScheduleBean scheduleBean,long schedule_id){
		long eventId = -1;
		EditEventHelper helper = new EditEventHelper(context,null);
		ContentResolver resolver = context.getContentResolver();

		Cursor eventcursor = resolver.query(ContentUris.withAppendedId(Events.CONTENT_URI, schedule_id), 
												EditEventHelper.EVENT_PROJECTION, null, null, null);


		// Returns -1 when the query gives no cursor, when the event row does not exist, or when
		// either model cannot be built.
		if (eventcursor == null) return -1;
		if (eventcursor.getCount() == 0) {
			eventcursor.close();
			return -1;
		} else {
			CalendarEventModel orignalmodel = getModelFromCursor(context,eventcursor);
			eventcursor.close();

			if (orignalmodel == null) {
				return -1;
			} else {
				CalendarEventModel model = updateScheduleBeanToModel(context,scheduleBean,orignalmodel);
						
				if (model == null) {
					return -1;
				} else {
					// The stored model is passed alongside the merged one, with mode 3.
					eventId = helper.saveEvent(model, orignalmodel, 3);
				}
			}
		}
		
		return eventId;
	}
	
	/**
	 * The event's calendar is found first and its access level read, and the event row is deleted
	 * only when that level equals CAL_ACCESS_OWNER. The result is the provider's deleted-row
	 * count, or 0 when no delete is attempted.
	 */
	public static int deleteScheduleyValue(Context context, long del_id) {
		ContentResolver resolver = context.getContentResolver();
		int deletedCount = 0;
		long calendar_id = getCalendarID(resolver, del_id);
		String [] PROJECTION = new String [] { Calendars.CALENDAR_ACCESS_LEVEL };
		
		Cursor account_cursor = resolver.query(
				ContentUris.withAppendedId(Calendars.CONTENT_URI, calendar_id), PROJECTION, null, null, null);
		
		int access_level_Colume;
		
		if(account_cursor != null){
			access_level_Colume = account_cursor.getColumnIndex(Calendars.CALENDAR_ACCESS_LEVEL);
			// moveToFirst is false when the calendar row is missing, for example when
			// getCalendarID returned 0 for an unknown event, so nothing is deleted.
			if(account_cursor.moveToFirst() && account_cursor.getInt(access_level_Colume) ==  Calendars.CAL_ACCESS_OWNER){
				deletedCount = resolver.delete(ContentUris.withAppendedId(Events.CONTENT_URI, del_id), null, null);
			}
		}
		
		if (account_cursor != null) account_cursor.close();
			
		return deletedCount;
	}

	/**
	 * Returns 0 when the query gives no cursor or the event has no row, and the caller then looks
	 * up calendar id 0.
	 */
	private static Long getCalendarID(ContentResolver resolver, long id) {
		int Calendar_ID_Colume;
		String[] PROJECTION = new String[] { Events.CALENDAR_ID };

		Cursor schedulecursor = resolver.query(
				ContentUris.withAppendedId(Events.CONTENT_URI, id),
				PROJECTION, null, null, null);
				
		Long CalendarID = 0L; 
		
		if (schedulecursor != null) {
			Calendar_ID_Colume = schedulecursor.getColumnIndex(Events.CALENDAR_ID); 
	
			if (schedulecursor.moveToFirst()) {
				CalendarID = schedulecursor.getLong(Calendar_ID_Colume);
			} 
		
		}
		
		if(schedulecursor != null)
			schedulecursor.close();

		return CalendarID;
	}

	/**
	 * Returns null when there is no cursor, no matching row or no model. Otherwise it returns a
	 * list holding exactly one bean built from the stored event, never an empty list.
	 */
	public static  List<ScheduleBean> getScheduleBeanList(Context context,long schedule_id) {

		List<ScheduleBean> list = null;
		ContentResolver resolver = context.getContentResolver();

		Cursor eventcursor = resolver.query(ContentUris.withAppendedId(Events.CONTENT_URI, schedule_id), 
												EditEventHelper.EVENT_PROJECTION, null, null, null);


		if (eventcursor == null) return null;
		if (eventcursor.getCount() == 0) {
			eventcursor.close();
		} else {
			CalendarEventModel model = getModelFromCursor(context,eventcursor);
			eventcursor.close();

			if (model != null) {
				List<ScheduleBean> scheduleBeanlist = new ArrayList<ScheduleBean>();
				scheduleBeanlist.clear();
				scheduleBeanlist.add(convertModelToScheduleBean(model));
				list = scheduleBeanlist;
			}
		}		
		
		return list;
	}

	/**
	 * Returns the ids of visible, non-deleted events that match the optional filter, in sortOrder.
	 * The result is an empty list when the query gives no cursor or finds no rows.
	 */
	public static List<Integer> getScheduleBeanList(Context context, String Filter, String sortOrder){
		
		List<Integer> scheduleBeanlist = new ArrayList<Integer>();
		scheduleBeanlist.clear();
		ContentResolver resolver = context.getContentResolver();
		int eventid;
		
		// The caller's filter is wrapped in parentheses so that an OR inside it cannot bypass the
		// fixed conditions. For example, "a=1 OR b=2" becomes "(a=1 OR b=2) AND deleted = 0 AND
		// visible = 1".
		String mWhere = TextUtils.isEmpty(Filter)? "deleted = 0 AND " + Events.VISIBLE + " = 1" : "(" +Filter +") AND deleted = 0 AND " + Events.VISIBLE + " = 1";
		
		String[] PROJECTION = new String[] {Events._ID};
		
		Cursor schedulecursor = resolver.query(Events.CONTENT_URI, PROJECTION, mWhere, null, sortOrder);

		int event_index_id = schedulecursor == null ? -1 : schedulecursor.getColumnIndex(Events._ID);
		
        if(schedulecursor != null && schedulecursor.moveToFirst()) {
            do{
	        		eventid = schedulecursor.getInt(event_index_id);
	        		
	    			scheduleBeanlist.add(eventid);
	        		
            } while(schedulecursor.moveToNext());
        } 
		
		if (schedulecursor != null) schedulecursor.close();
		
		return scheduleBeanlist;
	}


	/**
	 * Builds a CalendarEventModel from an event cursor and fills in its
	 * attendees, reminders and calendar details with further queries.
	 *
	 * @param context the context used to perform the queries
	 * @param eventcursor the cursor from the event query
	 * @return the event model
	 */
	private static CalendarEventModel getModelFromCursor(Context context,Cursor eventcursor){
		ContentResolver resolver = context.getContentResolver();

		CalendarEventModel model = new CalendarEventModel();

		EditEventHelper.setModelFromCursor(model, eventcursor);

		// The model's URI is rebuilt from the id that was just read from the cursor.
		model.mUri = ContentUris.withAppendedId(Events.CONTENT_URI, model.mId).toString();
		model.mIsFirstEventInSeries = true;
		// The loaded times are recorded as the original start and end, and
		// updateScheduleBeanToModel carries these onto the merged model.
		model.mOriginalStart = model.mStart;
		model.mOriginalEnd = model.mEnd;
		model.mIsFirstEventInSeries = true;	    

	    // Kick off queries for attendees and reminders if they have them
	    long eventId = model.mId;

	    if (model.mHasAttendeeData && eventId != -1) {
	        Uri attUri = Attendees.CONTENT_URI;
	        String[] whereArgs = {Long.toString(eventId)};
	        Cursor attendeecursor = resolver.query(
	        						attUri, 
	        						EditEventHelper.ATTENDEES_PROJECTION, 
	        						"event_id=?", 
	        						whereArgs, 
	        						null);	        

			try {
				// Columns are read by position: 0 attendee id, 1 name, 2 email, 3 relationship and
				// 4 status.
				while (attendeecursor.moveToNext()) {
		            String name = attendeecursor.getString(1);
		            String email = attendeecursor.getString(2);
		            int status = attendeecursor.getInt(4);
		            int relationship = attendeecursor.getInt(3);
					// An organizer row sets the organizer email and whether the owner account is
					// that organizer. The display name falls back to the organizer email when the
					// name is empty.
					if (relationship == Attendees.RELATIONSHIP_ORGANIZER) {
					    if (email != null) {
					        model.mOrganizer = email;
					        model.mIsOrganizer = model.mOwnerAccount.equalsIgnoreCase(email);	
					    }
					    if (TextUtils.isEmpty(name)) {
					    	model.mOrganizerDisplayName = model.mOrganizer;
					    }else{
					    	model.mOrganizerDisplayName = name;
					    }
					} 
					
					// A row whose email matches the owner account, ignoring case, is recorded as
					// the owner's own attendee id and status instead of being listed. Every other
					// row, including an organizer who is not the owner, is added as an attendee.
					if (email != null && model.mOwnerAccount != null && model.mOwnerAccount.equalsIgnoreCase(email)) {
						int attendeeId = attendeecursor.getInt(0);
					    model.mOwnerAttendeeId = attendeeId;
					    model.mSelfAttendeeStatus = status;
					} else {
					    CalendarEventModel.Attendee attendee = new CalendarEventModel.Attendee(name, email);
					    attendee.mStatus = status;
					    model.addAttendee(attendee);
					}
				}
	        } finally {
	        	attendeecursor.close();
	        }
	 }
		
	 // Reminders are fetched only when the event's alarm flag is set, and column 1 gives minutes
	 // and column 2 the method.
	 if (model.mHasAlarm) {
	        Uri rUri = Reminders.CONTENT_URI;
	        String[] remArgs = {Long.toString(eventId)};
	        Cursor remindercursor = resolver.query(rUri, EditEventHelper.REMINDERS_PROJECTION,"event_id=?", 
	        										remArgs, null);
		    try {
				while (remindercursor.moveToNext()) {
				    int minutes = remindercursor.getInt(1);
				    int method = remindercursor.getInt(2);
				    CalendarEventModel.ReminderEntry re = CalendarEventModel.ReminderEntry.valueOf(minutes, method);
				    model.mReminders.add(re);
				}
		    	// The reminder list is sorted once after all rows are added, using ReminderEntry's
		    	// natural order.
		    	Collections.sort(model.mReminders);
	        } finally {
	        	remindercursor.close();
	        }
	    }				

	   // The event's calendar row is looked up by mCalendarId to fill in the calendar-level fields
	   // of the model.
	   String[] selArgs = new String[]{Long.toString(model.mCalendarId)};
	   Cursor calendarcursor = resolver.query(Calendars.CONTENT_URI, EditEventHelper.CALENDARS_PROJECTION,
	        							"_id=?", selArgs, null);

	   try {
			EditEventHelper.setModelFromCalendarCursor(model, calendarcursor);				
	        } finally {
	        	calendarcursor.close();
	        }

	    return model;
	}		
	    	

	/**
	 * Copies the model into a freshly initialized bean, turning the alarm flag into 1 when set and
	 * 0 otherwise.
	 */
	private static ScheduleBean convertModelToScheduleBean(CalendarEventModel model){
		
		ScheduleBean temp_bean = new ScheduleBean();
		temp_bean.initialize();
    	
		temp_bean.Schedule_Id = model.mId;
		temp_bean.Schedule_Title = model.mTitle;
		temp_bean.Schedule_Memo = model.mDescription;
		temp_bean.Schedule_Repetiton = model.mRrule;
		temp_bean.Schedule_StartDate = model.mStart;
		temp_bean.Schedule_EndDate = model.mEnd;
		temp_bean.Schedule_Duration = model.mDuration;
		temp_bean.Schedule_Alarm = (!model.mHasAlarm)?0:1;
		temp_bean.Schedule_IsAllDay = model.mAllDay;
		temp_bean.Schedule_TimeZone = model.mTimezone;

    	// All-day events are stored at midnight UTC: their UTC date is kept and the time of day
    	// cleared, so start and end fall on midnight of that date in the device's zone.
    	if(model.mAllDay)
		{
			Time mStartTime  = new Time(Time.TIMEZONE_UTC);
			Time mEndTime  = new Time(Time.TIMEZONE_UTC);
			mStartTime.set(model.mStart);
			mStartTime.timezone = Time.getCurrentTimezone();

			mStartTime.hour = 0;
			mStartTime.minute = 0;
			mStartTime.second = 0;
			temp_bean.Schedule_StartDate = mStartTime.normalize(true);

			mEndTime.set(model.mEnd);
			mEndTime.timezone = Time.getCurrentTimezone();
			mEndTime.hour = 0;
			mEndTime.minute = 0;
			mEndTime.second = 0;
			temp_bean.Schedule_EndDate = mEndTime.normalize(true);
		}

		boolean hasRRule;
		hasRRule = !TextUtils.isEmpty(model.mRrule);
		
    	// For a recurring event the end date is recomputed as start plus the duration. A duration
    	// of "P1D" gives 86400 seconds, so the end is set to start + 86,400,000 ms.
    	if (hasRRule)
    	{
    		temp_bean.Schedule_EndDate =  (temp_bean.Schedule_StartDate + durationInSeconds(temp_bean.getScheduleDuration())*1000);
    	} 
        	
    	// Reminders are copied only when the alarm flag is set, each rebuilt as a
    	// ScheduleBean.Reminder from its minutes and method.
    	if(model.mHasAlarm){
        	for(int i=0;i<model.mReminders.size();i++){
        		int minutes = model.mReminders.get(i).getMinutes();
        		int method = model.mReminders.get(i).getMethod();
        		temp_bean.mReminders.add(ScheduleBean.Reminder.valueOf(minutes, method));
        	}
    	}
    	
    	temp_bean.Schedule_LunarDateFlag = model.mLunardateFlag;
		    	
		temp_bean.Schedule_CalendarID = model.mCalendarId;

    	return temp_bean;
		
	}
	
	
	/**
	 * The first and last characters are stripped and the rest is parsed as a number. With a
	 * trailing S the number is taken as seconds, so "P3600S" gives 3600. Otherwise it is taken as
	 * days, so "P2D" gives 2 × 86400 = 172800. Any other shape, such as one with several units,
	 * makes parseLong throw NumberFormatException.
	 */
	private static Long durationInSeconds( String duration){
		Long duration_L;
			
		if(duration.lastIndexOf("S") != -1)						
			duration_L = Long.parseLong(duration.substring(1,duration.length()-1));
		else 
		{
			duration_L = Long.parseLong(duration.substring(1,duration.length()-1));
			duration_L = duration_L * 60 * 60 * 24;
		}

		return duration_L;
	}
	

	/**
	 * Builds the model for a new event from the bean. The method returns null when the bean's
	 * calendar id is -1.
	 */
	private static CalendarEventModel convertScheduleBeanToModel(Context context,ScheduleBean schedulebean) 
	{
		CalendarEventModel model = new CalendarEventModel();
		
		model.mId = schedulebean.Schedule_Id;
		model.mTitle = schedulebean.Schedule_Title;
		model.mDescription = schedulebean.Schedule_Memo;
		model.mRrule = schedulebean.Schedule_Repetiton;
		model.mStart = schedulebean.Schedule_StartDate;
		model.mEnd = schedulebean.Schedule_EndDate;
		model.mDuration = schedulebean.Schedule_Duration;
    	model.mHasAlarm = (schedulebean.Schedule_Alarm == 0)?false:true;
    	model.mAllDay = schedulebean.Schedule_IsAllDay;
    	model.mTimezone = schedulebean.Schedule_TimeZone;
    	model.mLunardateFlag = schedulebean.Schedule_LunarDateFlag;
    	
    	// Reminders are copied only when the bean's alarm value is non-zero, whatever its reminder
    	// list holds.
    	if(schedulebean.Schedule_Alarm!=0){
        	for(int i=0;i<schedulebean.mReminders.size();i++){
        		int minutes = schedulebean.mReminders.get(i).getMinutes();
        		int method = schedulebean.mReminders.get(i).getMethod();
        		model.mReminders.add(CalendarEventModel.ReminderEntry.valueOf(minutes, method));
        	}    	
    	}

    	// A span of exactly one day forces all-day. A start of 1,000,000 with an end of 87,400,000
    	// (1,000,000 + 86,400,000) qualifies, but any other length does not.
    	if (model.mStart + DateUtils.DAY_IN_MILLIS == model.mEnd) {
			model.mAllDay = true;
			Log.d("DBManager","AllDay is True");
		}
    	
        String sTimeZone = model.mTimezone;
        if (sTimeZone == null) {
            // Use current timezone as default values for new events
            sTimeZone = TimeZone.getDefault().getID();
        }

        // new Time() uses the device's default zone, so set splits the stored millis into
        // wall-clock fields in that zone.
        Time starTime = new Time();
        starTime.set(model.mStart);
        
        Time endTime = new Time();
        endTime.set(model.mEnd);

		
		// For all-day events the local date is kept, the time of day is cleared and the zone is
		// switched to UTC. A start at 09:30 local on some day therefore becomes 00:00 UTC of that
		// same date.
		if (model.mAllDay) {
			sTimeZone = Time.TIMEZONE_UTC;
			
            starTime.hour = 0;
            starTime.minute = 0;
            starTime.second = 0;

            starTime.timezone = sTimeZone;
            model.mStart = starTime.normalize(true);
            
            endTime.hour = 0;
            endTime.minute = 0;
            endTime.second = 0;

            endTime.timezone = sTimeZone;
            model.mEnd = endTime.normalize(true);
			
		} else {
			// For timed events the device-local wall-clock fields are reinterpreted in the event's
			// zone. A 10:00 local time stays 10:00 in sTimeZone, which shifts the millis when the
			// two zones differ.
			starTime.timezone = sTimeZone;
			endTime.timezone = sTimeZone;

			model.mStart = starTime.toMillis(true);
			model.mEnd = endTime.toMillis(true);

		}	
		
		// Only timed events with a rule are reparsed. When the rule has an UNTIL date, that date
		// is kept but its time of day is replaced with the event start's time in UTC, and the
		// result is written back in RFC 2445 form.
		if(schedulebean.Schedule_Repetiton!=null && !model.mAllDay)
		{
			EventRecurrence eventRecurrence = new EventRecurrence();
			eventRecurrence.parse(schedulebean.Schedule_Repetiton);
						
			Time date = new Time(Time.TIMEZONE_UTC);

			if(eventRecurrence.until != null)
			{
                date.parse(eventRecurrence.until);
                date.allDay = false;
                // switchTimezone converts starTime in place, which is harmless here because mStart
                // has already been computed from it.
                starTime.switchTimezone(Time.TIMEZONE_UTC);
                date.hour = starTime.hour;
                date.minute = starTime.minute;
                date.second = starTime.second;

                date.normalize(true);
                eventRecurrence.until = date.format2445();  
			}
            model.mRrule = eventRecurrence.toString();		
		}			
		
        // The calendar id must match one of the provider's calendars to fill mCalendarId and
        // mOwnerAccount. When nothing matches, both keep the model's initial values and the loop
        // simply ends.
        if( schedulebean.Schedule_CalendarID != -1) {
            CalendarList[] calendarlist = getCalendarList(context);
            
            for(int i=0;i<calendarlist.length;i++){
            	if(schedulebean.Schedule_CalendarID == calendarlist[i].id){
            		model.mCalendarId = calendarlist[i].id;
            		model.mOwnerAccount = calendarlist[i].ownerAccount;
					break;
				}
			}
		} else {
			Log.e("DBManager", "convertScheduleBeanToModel Error Calendar ID is not valid : -1");
			return null;
		}

		return model;
	}
	
	/**
	 * Converts the bean's times, reminders and rule in the same way as convertScheduleBeanToModel.
	 * The event id, calendar and every field the bean does not carry come from the stored model,
	 * and the calendar is not looked up again.
	 */
	private static CalendarEventModel updateScheduleBeanToModel(Context context,ScheduleBean schedulebean,CalendarEventModel original) {
		CalendarEventModel model = new CalendarEventModel();
		
		model.mId = original.mId;
		model.mTitle = schedulebean.Schedule_Title;
		model.mDescription = schedulebean.Schedule_Memo;
		model.mRrule = schedulebean.Schedule_Repetiton;
		model.mStart = schedulebean.Schedule_StartDate;
		model.mEnd = schedulebean.Schedule_EndDate;
		model.mDuration = schedulebean.Schedule_Duration;
		model.mHasAlarm = (schedulebean.Schedule_Alarm == 0)?false:true;
		model.mAllDay = schedulebean.Schedule_IsAllDay;
		model.mTimezone = schedulebean.Schedule_TimeZone;
		model.mLunardateFlag = schedulebean.Schedule_LunarDateFlag;
        
		if(schedulebean.Schedule_Alarm!=0){
			for(int i=0;i<schedulebean.mReminders.size();i++){
			    int minutes = schedulebean.mReminders.get(i).getMinutes();
			    int method = schedulebean.mReminders.get(i).getMethod();
			    model.mReminders.add(CalendarEventModel.ReminderEntry.valueOf(minutes, method));
			}    	
		}

		// As in convertScheduleBeanToModel, a span of exactly one day forces the all-day path
		// below.
		if (model.mStart + DateUtils.DAY_IN_MILLIS == model.mEnd) {
			model.mAllDay = true;
		}
		
		String sTimeZone = model.mTimezone;
		if (sTimeZone == null) {
		    // Use current timezone as default values for new events
		    sTimeZone = TimeZone.getDefault().getID();
		}

		Time starTime = new Time();
		starTime.set(model.mStart);
		
		Time endTime = new Time();
		endTime.set(model.mEnd);
		
		if (model.mAllDay) {
			sTimeZone = Time.TIMEZONE_UTC;
			
			starTime.hour = 0;
			starTime.minute = 0;
			starTime.second = 0;
		
			starTime.timezone = sTimeZone;
			model.mStart = starTime.normalize(true);
			
			endTime.hour = 0;
			endTime.minute = 0;
			endTime.second = 0;
		
			endTime.timezone = sTimeZone;
			model.mEnd = endTime.normalize(true);
			
		} else {
			starTime.timezone = sTimeZone;
			endTime.timezone = sTimeZone;
		
			model.mStart = starTime.toMillis(true);
			model.mEnd = endTime.toMillis(true);
		
		}
		
		// UNTIL is realigned to the start's UTC time of day exactly as for a new event, and the
		// rule is logged before and after.
		if(schedulebean.Schedule_Repetiton!=null && !model.mAllDay)
		{
			EventRecurrence eventRecurrence = new EventRecurrence();
			eventRecurrence.parse(schedulebean.Schedule_Repetiton);
			Log.d("DBManager","Old Rrule = "+eventRecurrence.toString());
			
			Time date = new Time(Time.TIMEZONE_UTC);
		
			if(eventRecurrence.until != null)
			{
				date.parse(eventRecurrence.until);
				date.allDay = false;
				starTime.switchTimezone(Time.TIMEZONE_UTC);
				date.hour = starTime.hour;
				date.minute = starTime.minute;
				date.second = starTime.second;
		
				date.normalize(true);
				eventRecurrence.until = date.format2445();  
			}
			Log.d("DBManager","New Rrule = "+eventRecurrence.toString());

			model.mRrule = eventRecurrence.toString();		
		}
		
		// Copying these from the stored model keeps the location, organizer, sync ids, guest
		// permissions and access levels unchanged by an update.
		model.mCalendarId = original.mCalendarId;
		model.mUri = original.mUri;
		model.mOwnerAccount = original.mOwnerAccount;
		model.mCalendarDisplayName = original.mCalendarDisplayName;
		model.mCalendarColor = original.mCalendarColor;
		model.mCalendarMaxReminders = original.mCalendarMaxReminders;
		model.mCalendarAllowedReminders = original.mCalendarAllowedReminders;
		model.mCalendarAllowedAttendeeTypes = original.mCalendarAllowedAttendeeTypes;
		model.mCalendarAllowedAvailability = original.mCalendarAllowedAvailability;
		model.mSyncId = original.mSyncId;
		model.mSyncAccount = original.mSyncAccount;
		model.mSyncAccountType = original.mSyncAccountType;
		model.mLocation = original.mLocation;
		model.mOrganizer = original.mOrganizer;
		model.mOrganizerDisplayName = original.mOrganizerDisplayName;
		model.mIsOrganizer = original.mIsOrganizer;
		model.mIsFirstEventInSeries = original.mIsFirstEventInSeries;
		model.mOriginalStart = original.mOriginalStart;
		model.mOriginalEnd = original.mOriginalEnd;
		model.mTimezone2 = original.mTimezone2;
		model.mAvailability = original.mAvailability;
		model.mHasAttendeeData = original.mHasAttendeeData;
		model.mSelfAttendeeStatus = original.mSelfAttendeeStatus;
		model.mOwnerAttendeeId = original.mOwnerAttendeeId;
		model.mOriginalSyncId = original.mOriginalSyncId;
		model.mOriginalId = original.mOriginalId;
		model.mOriginalTime = original.mOriginalTime;
		model.mOriginalAllDay = original.mOriginalAllDay;
		model.mGuestsCanModify = original.mGuestsCanModify;
		model.mGuestsCanInviteOthers = original.mGuestsCanInviteOthers;
		model.mGuestsCanSeeGuests = original.mGuestsCanSeeGuests;
		model.mOrganizerCanRespond = original.mOrganizerCanRespond;
		model.mCalendarAccessLevel = original.mCalendarAccessLevel;		
		model.mModelUpdatedWithEventCursor = original.mModelUpdatedWithEventCursor;
		model.mAccessLevel = original.mAccessLevel;
        
		// Default reminders are copied as new ReminderEntry objects built from minutes and method.
		for(int i=0;i<original.mDefaultReminders.size();i++){
		    int minutes = original.mDefaultReminders.get(i).getMinutes();
		    int method = original.mDefaultReminders.get(i).getMethod();
		    model.mDefaultReminders.add(CalendarEventModel.ReminderEntry.valueOf(minutes, method));
		} 
		
		// Attendees are re-created and keyed by email, so two stored attendees with the same email
		// leave only the one put last.
		for (CalendarEventModel.Attendee attendee : original.mAttendeesList.values()) {
		    model.mAttendeesList.put(attendee.mEmail, new CalendarEventModel.Attendee(attendee.mName, attendee.mEmail, attendee.mStatus));
		}
		
		return model;
	}
	
	/**
	 * Reads every calendar row into a CalendarList array in cursor order. The array is empty when
	 * the query gives no cursor.
	 */
	public static CalendarList [] getCalendarList(Context context) {

		ContentResolver resolver = context.getContentResolver();
		CalendarList [] calendarList;
		Cursor account_cursor = resolver.query(Calendars.CONTENT_URI,
				EditEventHelper.CALENDARS_PROJECTION, null, null, null);

		// The array is sized to the row count and each slot is filled beforehand, so each row can
		// write into calendarList[cnt] directly.
		calendarList= new CalendarList[account_cursor == null ? 0 : account_cursor.getCount()];

				
		for(int i=0;i<calendarList.length;i++) {
			calendarList[i] = new CalendarList();
		}
	    if (account_cursor != null) {
	    	int cnt = 0;

	    	while(account_cursor.moveToNext()) {
	    		// Column positions follow EditEventHelper.CALENDARS_PROJECTION
	    		calendarList[cnt].id = account_cursor.getLong(0);
	    		calendarList[cnt].displayName = account_cursor.getString(1);
	    		calendarList[cnt].ownerAccount = account_cursor.getString(2);
	    		calendarList[cnt].colorList = account_cursor.getInt(3);
	    		// Column 4 of the projection is skipped.
	    		calendarList[cnt].accessLevel = account_cursor.getInt(5);
				calendarList[cnt].visible = account_cursor.getInt(6);
	    		calendarList[cnt].maxreminder = account_cursor.getInt(7);
	    		calendarList[cnt].allowed_reminders = account_cursor.getString(8);
	    		calendarList[cnt].allowed_attendee_types = account_cursor.getString(9);
	    		calendarList[cnt].allowed_availability = account_cursor.getString(10);
	    		calendarList[cnt].accountName = account_cursor.getString(11);
	    		calendarList[cnt].accountType = account_cursor.getString(12);

	    		// Lunar-date support is off by default. It is turned on only for a calendar whose
	    		// display name and owner account both equal the two fixed strings compared below.
	    		calendarList[cnt].issupportlunardate = false;

	    		// Both values are checked for null first because equals is called on them.
	    		if(calendarList[cnt].displayName != null && calendarList[cnt].ownerAccount != null) {
		    		Log.d("DM-C", "displayNeme - "+calendarList[cnt].displayName);
		    		Log.d("DM-C", "ownerAccount - "+calendarList[cnt].ownerAccount);
		    		Log.d("DM-C", "MYCALENDAR_NAME내 달력");
		    		Log.d("DM-C", "MYCALENDAR_OWNER_ACCOUNT내 휴대 전화");
		    		boolean equal = calendarList[cnt].displayName.equals("내 달력");
		    		Log.d("DM-C", "calendarList[cnt].displayName.equals(MYCALENDAR_NAME) - "+equal);
		    		equal = calendarList[cnt].ownerAccount.equals("내 휴대 전화");
		    		Log.d("DM-C", "calendarList[cnt].ownerAccount.equals(MYCALENDAR_OWNER_ACCOUNT) - "+equal);
		    		if(calendarList[cnt].displayName.equals("내 달력") && calendarList[cnt].ownerAccount.equals("내 휴대 전화")) {
		    			Log.d("DM", "issupportlunardate = true");
			    		calendarList[cnt].issupportlunardate = true;

		    		}
	    		}
	    	
	    		// cnt goes up once per row, so it stays within the array sized from getCount.
	    		cnt++;
	    	
	    	}
	    }
	    	   
	    if(account_cursor != null)
	    	account_cursor.close();
	    
	    return calendarList;
	    
	}

	/**
	 * Holds one calendar row as read by getCalendarList, with fields filled in projection order.
	 * issupportlunardate is worked out from the name and owner account rather than read from a
	 * column.
	 */
	public static class CalendarList {
		public long id;
		public String displayName;
		public String ownerAccount;
		public int colorList;
		public int accessLevel;
		public int visible;
		public int maxreminder;
		public String allowed_reminders;
		public String allowed_attendee_types;
		public String allowed_availability;
		public String accountName;
		public String accountType;
		public boolean issupportlunardate;
	}
}
