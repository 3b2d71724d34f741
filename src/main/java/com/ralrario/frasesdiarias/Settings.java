/*
 * Lets the user choose a daily alarm time and whether it repeats, stores both through DBHelper,
 * and links out to the app's social pages. initializer, run after setContentView, opens the
 * database, loads any saved alarm into the hour and minute fields and the button label, and wires
 * the button to a 24-hour time picker and the checkbox to setRecurringAlarm. Choosing a time saves
 * it as not repeating and broadcasts to OnBootReceiver. Toggling the checkbox changes the repeat
 * flag only once an alarm exists. The navigation handlers finish this activity after starting
 * their target.
 */
package com.ralrario.frasesdiarias;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class Settings extends Activity {
	/**
	 * Alarm time being edited: either the saved alarm or the current clock time, and the starting
	 * value of the time picker.
	 */
	private int hour;
	private int minute;
	/**
	 * Repeat flag kept as the string "true" or "false", the same form updateAlarm stores.
	 */
	private String recurring;
	private DBHelper BD;
	private Button settings;
	private Button btnChangeTime;
	private CheckBox recurringAlarm;
	static final int TIME_DIALOG_ID = 0;
	/**
	 * Value returned by the last updateAlarm; onTimeSet treats anything above zero as a successful
	 * save.
	 */
	public long result = 0;
	public int requestCode = 192837;
	
	public void initializer() {
		BD = new DBHelper(this);
		BD.open();
		recurringAlarm = (CheckBox) findViewById(R.id.recurringAlarm);
		btnChangeTime = (Button) findViewById(R.id.btnChangeTime);
		settings = (Button) findViewById(R.id.settings);
		settings.setTextColor(getResources().getColor(R.color.selected));
		settings.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.cog_alt_32x32_green),null, null);
		
		setCurrentTimeOnView(recurringAlarm);
		addListenerOnButton();
		// The listener is attached only after setCurrentTimeOnView has set the box from the
		// database, so loading the saved state does not write it straight back.
		recurringAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				setRecurringAlarm(isChecked);
			}
		});
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initializer();
	}
	
	public void openFacebookPage(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Example-Page/000000000000000"));
		startActivity(browserIntent);
	}
    
	public void openTwitter(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleAccount"));
		startActivity(browserIntent);
	}
	
	/**
	 * When hasAlarm counts 0, the picker starts at the current time and the checkbox stays hidden
	 * and unchecked. Otherwise columns 1, 2 and 3 give hour, minute and the flag, compared to
	 * "true" ignoring case, and the label reads e.g. 7 and 5 as "07:05".
	 */
	public void setCurrentTimeOnView(CheckBox ra) {
        Cursor cur = BD.hasAlarm();
        if(cur != null) {
        	cur.moveToFirst();
	        if(cur.getInt(0) == 0 ) {
	        	final Calendar c = Calendar.getInstance();
	        	hour = c.get(Calendar.HOUR_OF_DAY);
	        	minute = c.get(Calendar.MINUTE);
	        	ra.setVisibility(View.INVISIBLE);
	        	ra.setChecked(false);
	    		btnChangeTime.setText(getResources().getString(R.string.change_time));
	        } else {
	        	Cursor alarm = BD.getAlarm(); 
	        	if(alarm != null) {
	        		alarm.moveToFirst();
	            	hour = alarm.getInt(1);
	            	minute = alarm.getInt(2);
	            	recurring = alarm.getString(3);
	            	if (recurring.equalsIgnoreCase("true")) {
	        			ra.setChecked(true);
	        		} else {
	        			ra.setChecked(false);
	        		}
	            	btnChangeTime.setText(getResources().getString(R.string.current_alarm_btn)+pad(hour) + ":" + pad(minute));
	            	alarm.close();
	        	}
	        }
	        cur.close();
        }
	}
	
	public void addListenerOnButton() {
		btnChangeTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
	}
	
	// Creates the time picker dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, timePickerListener, hour, minute, true); //true para formato de 24 horas
			break;
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
			new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
					// A new time always resets the repeat flag to false. If the box was checked,
					// unchecking it fires the listener, so setRecurringAlarm(false) runs before
					// the update below.
					hour = selectedHour;
					minute = selectedMinute;
					recurringAlarm.setVisibility(View.VISIBLE);
					recurringAlarm.setChecked(false);
					// set current time into the button label
					btnChangeTime.setText(new StringBuilder().append(getResources().getString(R.string.current_alarm_btn)).append(pad(hour)).append(":").append(pad(minute)));
					result = BD.updateAlarm(hour, minute, "false");
        			if(result > 0) {
        				message(new StringBuilder().append(getResources().getString(R.string.current_alarm)).append(pad(hour)).append(":").append(pad(minute)).toString());
        				setAlarm(hour, minute, "false");
        			} else {
        				message(getResources().getString(R.string.sharing_problems));
        			}
				}
			};
	
			/**
			 * Zero-pads to two digits: 5 gives "05" and 12 stays "12".
			 */
			private static String pad(int c) {
				return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
			}
	
	/**
	 * Sends an explicit broadcast to OnBootReceiver and confirms with a long toast; the time and
	 * flag are already in the database by the time this runs.
	 */
	public void setAlarm(Integer hour, Integer minute, String recurring) {
		Intent intent = new Intent(this, OnBootReceiver.class);
		sendBroadcast(intent);
        Toast.makeText(this,getResources().getString(R.string.alarm_saved), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * With no saved alarm, shows a hint and unchecks the box again; otherwise it saves the current
	 * hour and minute with the new flag and broadcasts.
	 */
	public void setRecurringAlarm(boolean isChecked) {
		if(isChecked) {
			recurring = "true";
		} else {
			recurring = "false";
		}
		Cursor cur = BD.hasAlarm();
		if (cur!=null) {
			cur.moveToFirst();
			if(cur.getInt(0) != 0 ) {
				result = BD.updateAlarm(hour, minute, recurring);
				setAlarm(hour, minute, recurring);
			} else {
				message(getResources().getString(R.string.first_set_up_alarm));
				recurringAlarm.setChecked(false);
			}
			cur.close();
		}
	}
	
	public void message(String s) {
		Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		vib.vibrate(800);
		Toast toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Each navigation handler finishes this screen after starting its target, so Settings does not
	 * stay on the back stack.
	 */
	public void dailyQuote(View v) {
		Intent dailyQuoteIntent = new Intent(this, Quote.class);
		startActivity(dailyQuoteIntent);
		finish();
	}
	
	public void favorites(View v) {
		Intent favoritesIntent = new Intent(this, Favorites.class);
		startActivity(favoritesIntent);
		finish();
	}
	
	public void settings(View v) {
		Intent settingsIntent = new Intent(this, Settings.class);
		startActivity(settingsIntent);
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		BD.close();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		BD.close();
	}
	  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BD.close();
		setContentView(R.layout.activity_settings);
		initializer();
	}

}
