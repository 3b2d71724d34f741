/*
 * Picks a random quote from the database when a broadcast arrives, saves it as the daily quote,
 * and posts a notification that opens the Quote screen when tapped. The quote count is read first,
 * then the row for a random id, and both cursors are closed after use. The database is opened
 * before the try block and closed after it on both the normal and the error path. Any exception
 * inside the try shows a short error toast instead of the notification.
 */
package com.ralrario.frasesdiarias;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver{
	private String quote;
	private Integer id;
	private DBHelper BD;
	private NotificationManager notificationManager;
	private Notification myNotification;
	/**
	 * A fixed id makes each new notification replace the earlier one instead of stacking.
	 */
	private static final int MY_NOTIFICATION_ID = 1;

	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		BD = new DBHelper(context);
        BD.open();
        try {
    		Cursor cur = BD.countQuotes();
	        if(cur!=null){
	        	cur.moveToFirst();
	        	if(cur.getInt(0)!=0){
	        		// random() times the count, cut down, yields an integer from 0 up to the
	        		// count minus 1, and the lookup below adds 1.
	        		id = (int) (Math.random() * cur.getInt(0));
	        		Cursor q = BD.getQuoteById(id + 1);
	        		if(q!=null){
	        			q.moveToFirst();
	        			quote = q.getString(1);
	        			// id is replaced by the id column of the row actually returned, so the
	        			// saved daily quote carries the database's own id.
	        			id = q.getInt(0);
	        			q.close();
	        		}
	        	}
	        	cur.close();
		    }
	        // Runs even when the table is empty or a cursor was null; quote and id then keep
	        // whatever they held before this call.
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
			Toast.makeText(context, context.getResources().getString(R.string.alarm_error), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
        BD.close();
	}

}
