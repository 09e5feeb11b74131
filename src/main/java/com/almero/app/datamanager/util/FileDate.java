/*
 * Splits a timestamp given in seconds since the Unix epoch into calendar fields: year, 1-based
 * month, day, hour, minute and second. The constructor computes them once in the default time
 * zone, and the getters read them back.
 */
package com.almero.app.datamanager.util;

import java.util.Calendar;

public class FileDate {
    private long _date;
    
    private short _year;
    private byte  _month;
    private byte  _day;
    
    private byte _hour;
    private byte _minute;
    private byte _second;
    
    public FileDate(long date){
        _date = date;
                
        Calendar cal = Calendar.getInstance();
        // The input is in seconds, so it is scaled to milliseconds.
        cal.setTimeInMillis(_date*1000);
                
        _year   = (short) cal.get(Calendar.YEAR);
        _month  = (byte) (cal.get(Calendar.MONTH) + 1); // January is 0
        _day    = (byte) cal.get(Calendar.DAY_OF_MONTH);
        
        // HOUR_OF_DAY gives the 24-hour value, 0 to 23.
        _hour   = (byte) cal.get(Calendar.HOUR_OF_DAY);
        _minute = (byte) cal.get(Calendar.MINUTE);
        _second = (byte) cal.get(Calendar.SECOND);
    }
    
    public short getYear() {
        return _year;
    }
    
    public byte getMonth() {
        return _month;
    }
    
    public byte getDay() {
        return _day;
    }
    
    public byte getHour() {
        return _hour;
    }
    
    public byte getMinute() {
        return _minute;
    }
    
    public byte getSecond() {
        return _second;
    }
}
