/*
 * Does the same random daily-quote pick as the alarm broadcast path, but inside a
 * WakefulIntentService, so the work runs off the main thread while the library holds a wake lock.
 * The database, the daily-quote update and the notification all use the context read from Global
 * when the service object is built. OnAlarmReceiver therefore has to store a context there before
 * it starts the service. Exceptions are only printed; no toast is shown from here.
 */
package com.ralrario.frasesdiarias;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class AppService extends WakefulIntentService {
	
	private String quote;
	private Integer id;
	private DBHelper BD;
	private NotificationManager notificationManager;
	private Notification myNotification;
	private static final int MY_NOTIFICATION_ID = 1;
	/**
	 * Read once at construction; if Global holds no context yet, DBHelper is given null.
	 */
	private Context context = Global.getInstance().getContext();
	
	public AppService() {
		super("AppService");
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		BD = new DBHelper(context);
        BD.open();
        try {
    		Cursor cur = BD.countQuotes();
	        if(cur!=null){
	        	cur.moveToFirst();
	        	if(cur.getInt(0)!=0){
	        		// With 50 quotes, a random value of 0.734 gives 36.7, cut to 36, and row 37 is
	        		// requested below.
	        		id = (int) (Math.random() * cur.getInt(0));
	        		Cursor q = BD.getQuoteById(id + 1);
	        		if(q!=null){
	        			q.moveToFirst();
	        			quote = q.getString(1);
	        			id = q.getInt(0);
	        			q.close();
	        		}
	        	}
	        	cur.close();
		    }
	        BD.updateOrCreateDailyQuote(1, quote, id);
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
		    //Configura la notificación
		    myNotification = new Notification(R.drawable.icono_android, context.getResources().getString(R.string.app_name), System.currentTimeMillis());
		    String notificationTitle = context.getResources().getString(R.string.quote_ready);
		    String notificationText = quote;
		    Intent myIntent = new Intent(context, Quote.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);
		    //En la barra de notificación
		    myNotification.defaults |= Notification.DEFAULT_SOUND;
		    myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		    myNotification.setLatestEventInfo(context, notificationTitle, notificationText, pendingIntent);
		    //Pone la notificación al NotificationManager
		    notificationManager.notify(MY_NOTIFICATION_ID, myNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
        BD.close();
	}

}
