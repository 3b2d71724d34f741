/*
 * Reads the saved alarm setting from the database and schedules the next wake-up broadcast to
 * OnAlarmReceiver at that hour and minute, either once or every 24 hours.
 */
package com.ralrario.frasesdiarias;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Calendar;

public class OnBootReceiver extends BroadcastReceiver {
	
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; used both to push a past time to tomorrow and
	 * as the repeat interval.
	 */
	private static final long PERIOD = 24*60*60*1000L;
	private DBHelper BD;
	private String recurring = "false";
	private Integer hour = 0;
	private Integer minute = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		BD = new DBHelper(context);
        BD.open();
        Cursor al = BD.getAlarm();
        if (al != null) {
        	al.moveToFirst();
        	// A zero first column leaves the field defaults in place, so the alarm is set for
        	// midnight and fires once.
        	if(al.getInt(0)!=0){
        		hour = al.getInt(1);
        		minute = al.getInt(2);
        		recurring = al.getString(3); 		
        	}
        	al.close();
        }
        Calendar cal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        Calendar calAlarmTime = Calendar.getInstance();
        calAlarmTime.set(Calendar.HOUR_OF_DAY, hour);
        calAlarmTime.set(Calendar.MINUTE, minute);
        // if the set time has already passed today, schedule for the next day
        long timeAlarm = calAlarmTime.getTimeInMillis();
        // At 21:30 with an alarm of 08:15, today's 08:15 is before now, so the alarm is set for
        // 08:15 tomorrow.
        if(calAlarmTime.before(now)){
            timeAlarm += PERIOD;        	
        }
        cal.setTimeInMillis(timeAlarm);
        cal.set(Calendar.SECOND, 00);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, OnAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
        // Only the text false, in any letter case, gives a single alarm; any other stored value
        // repeats daily.
        if(recurring.equalsIgnoreCase("false"))
        	mgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
        else
        	mgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), PERIOD, sender);
        BD.close();
	}
}
