/*
 * Read-only DataManager for calendars: getAllList queries DBManager and writes each calendar as
 * one tab-separated CALENDARINFO line between BEGIN:calendar and END:calendar, while get and add
 * return null and delete returns false. As a side effect it rebuilds the LunarSupportChecker list,
 * which ScheduleData consults when reading and writing LUNAR fields.
 */
package com.almero.app.datamanager.obex.calendar;

import android.content.Context;

import com.almero.app.datamanager.obex.data.DataManager;
import com.almero.datamanagerLib.DBManager;

public class CalendarManager implements DataManager {
    private Context mContext;

    public CalendarManager( Context context ) {
        mContext = context;
    }
	
    @Override
    public String get(String param) {
        return null;
    }

	@Override
    public String getAllList() {
        DBManager.CalendarList[] calList;
        calList = DBManager.getCalendarList(mContext);
        
        String result;
        String NL = "\r\n";
        String TAB = "\t";
        
        LunarSupportChecker lunarSupportChecker = LunarSupportChecker.getInstance();
        // The list is cleared on every call, even when no calendars come back, so lunar lookups
        // reflect only the latest listing.
        lunarSupportChecker.initialize();

        // Null and empty results both give an empty string, with no BEGIN/END wrapper.
        if( calList == null )
        	result = "";
        else if( calList.length == 0 )
        	result ="";
        else {
        	StringBuffer buf = new StringBuffer();

        	buf.append("BEGIN:calendar" + NL);
        	for ( DBManager.CalendarList c : calList ) {
        		// Field order on each line: id, owner account, display name, account name, account
        		// type, colours, a fixed 1, access level, max reminder, allowed reminders, and
        		// finally 1 or 0 for lunar support.
        		buf.append("CALENDARINFO:" + c.id + TAB);
        		buf.append(c.ownerAccount + TAB);
        		buf.append(c.displayName + TAB);
        		buf.append(c.accountName + TAB);
        		buf.append(c.accountType + TAB);
        		buf.append(c.colorList + TAB);
        		buf.append("1" + TAB);
        		buf.append(c.accessLevel + TAB);
                buf.append(c.maxreminder + TAB);
                buf.append(c.allowed_reminders + TAB);
                if( c.issupportlunardate == true ) {
                    buf.append("1" + NL);
                    // Only lunar-capable calendar ids are recorded.
                    lunarSupportChecker.addLunarCalendar(c.id);
                } else {
                    buf.append("0" + NL);
                }
        	}
        	buf.append("END:calendar" + NL);
        	result = buf.toString();
        }
		return result;
    }

	@Override
	public String add(String data, String key) {
		return null;
	}

	@Override
	public boolean delete(String key) {
		return false;
	}
}
