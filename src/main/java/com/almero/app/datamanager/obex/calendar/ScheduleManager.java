/*
 * Turns schedule records held by DBManager into strings for the DataManager interface, and turns
 * strings back into records. Keys are schedule IDs written as decimal text. A null or unparsable
 * key becomes ID 0: get returns empty for it, and add saves the data as a new record. ScheduleData
 * converts between the text form and ScheduleBean in both directions, and add returns its
 * errorCode when that value is not "OK". Every call reaches the database through the Context given
 * to the constructor.
 */
package com.almero.app.datamanager.obex.calendar;

import android.content.Context;
import android.util.Log;

import com.almero.app.datamanager.obex.data.DataManager;
import com.almero.datamanagerLib.DBManager;
import com.almero.datamanagerLib.ScheduleBean;

import java.util.List;

public class ScheduleManager implements DataManager {
    private Context mContext = null;

    public ScheduleManager(Context context){
        mContext = context;
    }

	@Override
	public String getAllList() {
		// Joins the returned IDs with commas, so IDs 3 and 7 give "3,7" and no IDs give an empty
		// string.
		List<Integer> slist = DBManager.getScheduleBeanList(mContext, null, null);
		
        String result;
        if(slist.size() == 0) {
        	result="";
        } else {
            StringBuffer sb = new StringBuffer();
            for(Integer id : slist) {
            	if(sb.length() > 0){
            		sb.append(",");
            	}
        		sb.append(String.valueOf(id));
            }
            result = new String(sb);
        }
        return result;
	}

	@Override
	public String get(String key) {
		long id = 0;

		if(key != null) 
	        try {
	            id = Long.parseLong(key);
	        } catch(NumberFormatException ne) {
	        	Log.d("DM-DEBUG", ne.toString());
	        }

	    if(id == 0) return "";
	    
	    List<ScheduleBean> slist = DBManager.getScheduleBeanList(mContext, id);
        
	    if(slist == null || slist.size() == 0)
	    	return "";

	    // Only the first matching bean is converted.
	    ScheduleData sData = new ScheduleData(slist.get(0));
    	return sData.toString();
	}

	@Override
	public String add(String data, String key) {
		try {
			long id = 0;
			
			if(key != null) {
		        try {
		            id = Long.parseLong(key);
		        } catch(NumberFormatException ne) {
		        	Log.d("DM-DEBUG", ne.toString());
		        }
			}
			
			ScheduleBean srcBean = null;
	        // A positive ID loads the stored bean so ScheduleData can build on it. If no bean is
	        // found, srcBean stays null.
	        if(id > 0) {
	        	List <ScheduleBean> slist = DBManager.getScheduleBeanList(mContext, id);
	        	if(slist.size() > 0)
	        		srcBean = slist.get(0);
	        }
		
			ScheduleData sData = new ScheduleData(data, srcBean);
			if(sData.errorCode.equals("OK")) {
				ScheduleBean sBean = sData.getBean();
	            // An update keeps the caller's ID. Otherwise the bean is saved as new and the ID
	            // from saveSchedule is returned.
	            if (id > 0){
	            	DBManager.updateSchedule(mContext, sBean, id);
	            } else {
	            	sBean.setScheduleID(id);
	            	id = DBManager.saveSchedule(mContext, sBean, sData.getCalendarId());
	            }
	            return String.valueOf(id);
			} else {
				return sData.errorCode;
			}
			
		} catch(Exception e){
			e.printStackTrace();
			// Any exception during parsing or storage is returned as "ERR" instead of being
			// thrown.
			return "ERR";
		}
	}

	@Override
	public boolean delete(String key) {
		long id = 0;

		if(key != null) 
	        try {
	            id = Long.parseLong(key);
	        } catch(NumberFormatException ne) {
	        	Log.d("DM-DEBUG", ne.toString());
	        }

	    // A key that fails to parse still reaches this call, with ID 0. Success means a result
	    // greater than zero.
	    int result = DBManager.deleteScheduleyValue(mContext, id);
		return result > 0 ? true : false;
	}

}
