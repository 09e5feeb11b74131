/*
 * Converts between a ScheduleBean and a CRLF-separated block of "FIELD:value" lines between
 * BEGIN:schedule and END:schedule. The parsing constructor builds a fresh bean from incoming text
 * and merges time zone and all-day data from the phone's existing bean, while toString writes the
 * same format back out. A LUNAR value is written only for calendar ids LunarSupportChecker knows,
 * and a parsed flag is reset to -1 for other ids.
 */
package com.almero.app.datamanager.obex.calendar;

import android.util.Log;

import com.almero.app.datamanager.obex.Util;
import com.almero.app.datamanager.obex.data.BaseData;
import com.almero.datamanagerLib.ScheduleBean;

import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleData extends BaseData {
  private ScheduleBean mSchedule;
  private long mCalendarId;
  /**
   * Milliseconds subtracted from each parsed start and end date; it stays 0 unless a non-all-day
   * phone bean sets it.
   */
  private int mnTimeZoneOffset = 0;

  public ScheduleData(ScheduleBean schedule) {
    mSchedule = schedule;
  }

  /**
   * updateNotSyncData must run before parseData because it sets the offset subtracted from the
   * parsed dates, and again after it, so that its start/end comparison sees the parsed dates.
   */
  public ScheduleData(String data, ScheduleBean phoneBean) {
    // A fresh bean with repetition cleared, so a missing REPEAT line means non-repeating and no
    // duration is stored.
    mSchedule = new ScheduleBean();
    mSchedule.initialize();
    mSchedule.setScheduleRepetiton(null);
    this.updateNotSyncData(phoneBean);
    parseData(data);
    this.updateNotSyncData(phoneBean);
  }

  public long getCalendarId() {
      return mCalendarId;
  }
  
  /**
   * Reads fields starting at the first CRLF after the BEGIN:schedule marker. Each field name runs
   * from just after a CRLF to the next colon, and its value runs to the next CRLF or the end of
   * the text. If the marker is missing, the bean stays as initialised.
   */
  private void parseData(String data) {
    int index = data.indexOf("BEGIN:schedule");
    if (index == -1) {
      return;
    }
    index += "BEGIN:schedule".length();
    int dataLen = data.length();
    int nl = data.indexOf("\r\n", index);
    int nlLen = "\r\n".length();

    String fieldName, value;
    while (nl != -1 && nl < dataLen) {
      int sp = data.indexOf(':', nl);
      if (sp == -1) {
        break;
      } else {
        fieldName = data.substring(nl + nlLen, sp);
        // sp is advanced past the colon so the value excludes it; only the name stops at a colon,
        // so values may contain colons.
        nl = data.indexOf("\r\n", ++sp);
        if (nl == -1) {
          nl = dataLen;
        }
        value = data.substring(sp, nl);
        // END stops parsing and runs the finishing steps; fields after it are ignored, and if END
        // never appears none of these steps run.
        if ("END".equals(fieldName)) {         	
          // Duration is in whole seconds; for example, start 0 and end 3,600,000 ms give "P3600S".
          // It is stored only for repeating schedules.
          long duration = (mSchedule.getScheduleEndDate() - mSchedule
              .getScheduleStartDate()) / 1000;
          String repetition = mSchedule.getScheduleRepetiton();
          if( repetition == null || repetition.isEmpty() )
          {
        	  //반복 아닌 경우에는 duration은 필요가 없다.
          }
          else
          {
        	  mSchedule.setScheduleDuration("P" + String.valueOf(duration) + "S");
          }
          // The alarm flag is 1 exactly when at least one ALARMS line was parsed.
          mSchedule.setScheduleAlarm(mSchedule.mReminders.size() > 0 ? 1:0);

          // Uses mCalendarId from a CALENDAR field that must come before END; without one it is 0.
          if( LunarSupportChecker.getInstance().isSupportLunar(mCalendarId) == false )
              mSchedule.setLunarDateFlag(-1);
          
          break;
        }
        // A failing field, such as a non-numeric CALENDAR value, is logged and skipped, and
        // parsing continues with the next field.
        try {
          if ("TITLE".equals(fieldName)) {
            mSchedule.setScheduleTitle(value);
          } else if ("MEMO".equals(fieldName)) {
            mSchedule.setScheduleMemo(value);
          } else if ("REPEAT".equals(fieldName)) {
        	  mSchedule.setScheduleRepetiton(value);          	  
          } else if ("START;DATE".equals(fieldName)) {
            long ldate = Util.dateTimeToLong(value);
            // The offset applied here is the one set by the first updateNotSyncData call; the
            // second call's offset does not affect dates already parsed.
            mSchedule.setScheduleStartDate(ldate - mnTimeZoneOffset);
          } else if ("END;DATE".equals(fieldName)) {
            long ldate = Util.dateTimeToLong(value);
            mSchedule.setScheduleEndDate(ldate - mnTimeZoneOffset);
          } else if ("ALARMS".equals(fieldName)) {
            // Only three-part "index;method;minutes" values are used, with the index ignored,
            // which matches what toString writes.
            String[] separated = value.split(";");
            if (separated.length == 3) {
              try {
                int method = Integer.parseInt(separated[1]);
                int minutes = Integer.parseInt(separated[2]);
                mSchedule.mReminders.add(ScheduleBean.Reminder.valueOf(minutes, method));
              } catch (NumberFormatException e) {
                e.printStackTrace();
              }
            } else {
              Log.d("DM-DEBUG", "ALARMS format is not valid");
            }
          } else if ("DATE".equals(fieldName)) {
            mSchedule.setScheduleDate(value);
          } else if ("LUNAR".equals(fieldName)) {
            try {
                mSchedule.setLunarDateFlag(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                mSchedule.setLunarDateFlag(0);
            }
          } else if ("CALENDAR".equals(fieldName)) {
              mCalendarId = Long.parseLong(value);
          }
        } catch (Exception e) {
          Log.d("DM-DEBUG", "" + e.toString());
        }
      }
    }

  }

  public String toString() {
	StringBuffer buf = new StringBuffer();
	appendField(buf, "BEGIN", "schedule");
	appendField(buf, "TITLE", mSchedule.getScheduleTitle());
	appendField(buf, "MEMO", mSchedule.getScheduleMemo());
	appendField(buf, "REPEAT", mSchedule.getScheduleRepetiton());
	long lStartDate = mSchedule.getScheduleStartDate();
	String startDateTime = Util.longToDateTime(lStartDate);
	appendField(buf, "START;DATE", startDateTime);
	long lEndDate = mSchedule.getScheduleEndDate();
	String endDateTime = Util.longToDateTime(lEndDate);
	appendField(buf, "END;DATE", endDateTime);
	int nAlarm = mSchedule.getScheduleAlarm();
	// Reminders are written only when the alarm flag is exactly 1, numbered from 0 in list order.
	if( nAlarm == 1 )
	{
		if( mSchedule.mReminders != null && mSchedule.mReminders.size() > 0 )
		{
                    int nIndex = 0;
                    for (ScheduleBean.Reminder reminder : mSchedule.mReminders) {
                        StringBuffer strBuffer = new StringBuffer(16);
                        strBuffer.append(nIndex++);
                        strBuffer.append(';');
                        strBuffer.append(reminder.getMethod());
                        strBuffer.append(';');
                        strBuffer.append(reminder.getMinutes());
                        appendField(buf, "ALARMS", strBuffer.toString());
                    }
		}
	}
	appendField(buf, "DATE", mSchedule.getScheduleDate());
	appendField(buf, "DURATION", mSchedule.getScheduleDuration());
    // The id written here comes from the bean, while parsed CALENDAR values go to mCalendarId and
    // are read through getCalendarId.
    long calendarId = mSchedule.getCalendarID();
    
    if( LunarSupportChecker.getInstance().isSupportLunar(calendarId) ) {
      appendField(buf, "LUNAR", String.valueOf(mSchedule.getLunarDateFlag()));
    }
    appendField(buf, "CALENDAR", String.valueOf(calendarId));
	appendField(buf, "END", "schedule");
	return new String(buf);
  }

  public ScheduleBean getBean() {
    return mSchedule;
  }

  /**
   * A null bean changes nothing. All-day is copied only when the start and end both equal the
   * phone bean's; on the first call this compares against the fresh bean's initial dates. For a
   * non-all-day phone bean, its time zone is copied and the offset is recomputed.
   */
  public void updateNotSyncData(ScheduleBean bean) {  
	  if( bean != null )
	  {
		  boolean isAllDay = bean.getIsAllDay();
		  
		  long srcStartDateAtPC = mSchedule.getScheduleStartDate();
		  long dstStartDateFromPhone = bean.getScheduleStartDate();

		  long srcEndDateAtPC = mSchedule.getScheduleEndDate();
		  long dstEndDateFromPhone = bean.getScheduleEndDate();

		  if( srcStartDateAtPC == dstStartDateFromPhone && srcEndDateAtPC == dstEndDateFromPhone )
		  {
			  //PC가 가진 스케쥴의 시작시간과 종료시간과 기존에 폰이 가진 스케쥴의 시작시간과 종료시간이 동일할 경우에만 all day flag를 동일하게 set해 준다.
			  mSchedule.setIsAllDay(isAllDay);
		  }
		  
		  if( isAllDay == false )
		  {
			  mSchedule.setTimeZone(bean.getTimeZone());
			  
			  int nLocalTimeZoneOffset = TimeZone.getTimeZone(Calendar.getInstance().getTimeZone().getID()).getRawOffset();
			  int nSrcTimeZoneOffset = TimeZone.getTimeZone(bean.getTimeZone()).getRawOffset();
			  
			  // Uses raw offsets, ignoring daylight saving; for example, a +9h device zone and a
			  // UTC bean zone give 32,400,000, which is subtracted from each parsed date.
			  mnTimeZoneOffset = nLocalTimeZoneOffset - nSrcTimeZoneOffset;
		  }
	  }
  }
}
