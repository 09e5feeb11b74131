/*
 * Process-wide singleton holding the ids of calendars marked lunar-capable by the latest calendar
 * listing. CalendarManager clears and refills it, and ScheduleData queries it by id. Only instance
 * creation is synchronized, not the list itself.
 */
package com.almero.app.datamanager.obex.calendar;

import java.util.ArrayList;

public class LunarSupportChecker {
    private static LunarSupportChecker instance = null;
    ArrayList<Long> lunarSupportCalendarList = new ArrayList<Long>();

    private LunarSupportChecker() {
    }
    
    public static synchronized LunarSupportChecker getInstance() {
        if( instance == null )
            instance = new LunarSupportChecker();
        
        return instance;
    }
    
    public void initialize() {
        lunarSupportCalendarList.clear();
    }
    
    public void addLunarCalendar( long calId ) {
        lunarSupportCalendarList.add(calId);
    }
    
    /**
     * Scans the list linearly; an empty list gives false, so before any calendar listing every id
     * reads as not lunar.
     */
    boolean isSupportLunar( long nCalendarId ) {
        boolean retVal = false;
        
        if( lunarSupportCalendarList == null || lunarSupportCalendarList.size() <= 0 )
            return retVal;
        
        for( Long lunarSupportCalendar : lunarSupportCalendarList ) {
            if( lunarSupportCalendar.longValue() == nCalendarId ) {
                retVal = true;
                break;
            }
        }
        
        return retVal;
    }
}
