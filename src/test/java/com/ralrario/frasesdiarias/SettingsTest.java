/*
 * Robolectric tests of the alarm settings screen, the boot receiver and the two alarm receivers.
 * Every test runs with the local clock moved near noon, so alarm times before and after noon fall
 * on known days. The scheduled alarm is read from the shadow AlarmManager and compared to the
 * second. The alarm row is read back through a DBHelper on the same database. Firing an alarm is
 * followed through the wake lock, AppService on its own thread, the stored daily quote and its
 * notification.
 */
package com.ralrario.frasesdiarias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * One day in milliseconds, which is 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Context context = RuntimeEnvironment.getApplication();
	private final DBHelper db = new DBHelper(context);
	/**
	 * The default zone before the test; it is put back afterwards because the default is shared by
	 * the whole JVM.
	 */
	private TimeZone zone;

	/** Moves the local clock to between 11:59 and 12:01, so that 06:30 has passed today and 18:30 has not. */
	@Before
	public void noon() {
		zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// The offset is noon minus the UTC time of day, cut to whole minutes. Example: at 15:00:30
		// UTC, now % DAY is 54,030,000, so the difference is -10,830,000; the minute division
		// truncates it toward zero to -10,800,000, which is -3 h, and local time becomes 12:00:30.
		TimeZone.setDefault(new SimpleTimeZone((int) ((DAY / 2 - now % DAY) / 60000 * 60000), "noon"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static long today(int hour, int minute) {
		// Uses the moved default zone, so the result falls on today's local date.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at.getTimeInMillis();
	}

	private ScheduledAlarm scheduled() {
		// The next alarm due to fire; its PendingIntent must target OnAlarmReceiver.
		ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(OnAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm;
	}

	private static void assertAt(long expected, ScheduledAlarm alarm, long interval) {
		// Compared in whole seconds, so milliseconds in the scheduled time do not matter; an
		// interval of 0 means a one-shot alarm.
		assertEquals(expected / 1000, alarm.triggerAtTime / 1000);
		assertEquals(interval, alarm.interval);
	}

	private static ActivityController<Settings> open() {
		return Robolectric.buildActivity(Settings.class).setup();
	}

	private static void pickTime(Settings settings, int hour, int minute) {
		settings.findViewById(R.id.btnChangeTime).performClick();
		// The button opens a TimePickerDialog; the time is set on it and its OK button pressed.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String[] alarmRow() {
		Cursor alarm = db.getAlarm();
		alarm.moveToFirst();
		// Columns 1 to 3 are hour, minute and recurring, each read as text.
		return new String[] {alarm.getString(1), alarm.getString(2), alarm.getString(3)};
	}

	@Test
	public void settingTheTimeSavesAndSchedulesIt() {
		Settings settings = open().get();
		pickTime(settings, 18, 30);
		// 18:30 is after noon, so it is scheduled for today, once.
		assertEquals("18 30 false", String.join(" ", alarmRow()));
		Button time = settings.findViewById(R.id.btnChangeTime);
		assertEquals(settings.getString(R.string.current_alarm_btn) + "18:30", time.getText().toString());
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.current_alarm) + "18:30"));
		assertAt(today(18, 30), scheduled(), 0);
		Settings again = open().get();
		assertEquals(time.getText().toString(), ((Button) again.findViewById(R.id.btnChangeTime)).getText().toString());
		CheckBox repeat = again.findViewById(R.id.recurringAlarm);
		// Once an alarm is saved, the repeat box shows, unchecked.
		assertEquals(View.VISIBLE, repeat.getVisibility());
		assertFalse(repeat.isChecked());
	}

	@Test
	public void theRepeatBoxNeedsAnAlarmAndRepeatsDaily() {
		Settings settings = open().get();
		CheckBox repeat = settings.findViewById(R.id.recurringAlarm);
		// Without an alarm the box is hidden, and checking it anyway shows first_set_up_alarm and
		// unchecks it.
		assertEquals(View.INVISIBLE, repeat.getVisibility());
		repeat.setChecked(true);
		assertEquals(settings.getString(R.string.first_set_up_alarm), ShadowToast.getTextOfLatestToast());
		assertFalse(repeat.isChecked());
		// 06:30 has already passed, so this alarm falls tomorrow.
		pickTime(settings, 6, 30);
		repeat.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("true", alarmRow()[2]);
		// Repeating stores true and sets a daily interval; unchecking keeps the time and makes the
		// alarm one-shot again.
		assertAt(today(6, 30) + DAY, scheduled(), AlarmManager.INTERVAL_DAY);
		assertTrue(open().get().<CheckBox>findViewById(R.id.recurringAlarm).isChecked());
		repeat.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("false", alarmRow()[2]);
		assertAt(today(6, 30) + DAY, scheduled(), 0);
	}

	@Test
	public void linksOpenTheFacebookPageAndTwitter() {
		Settings settings = open().get();
		Screens.tap(settings, R.string.facebook_page);
		Intent page = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// Only the host of the page link is checked.
		assertEquals("www.facebook.com", page.getData().getHost());
		Screens.tap(settings, R.string.twitter);
		assertEquals(Uri.parse("https://twitter.com/ExampleAccount"), shadowOf(settings).getNextStartedActivity().getData());
	}

	@Test
	public void bootSchedulesTheSavedAlarmAgain() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		context.sendBroadcast(boot);
		ShadowLooper.idleMainLooper();
		// With no saved alarm, boot schedules the next local midnight.
		assertAt(today(0, 0) + DAY, scheduled(), 0);
		db.updateAlarm(6, 30, "false");
		context.sendBroadcast(boot);
		ShadowLooper.idleMainLooper();
		assertAt(today(6, 30) + DAY, scheduled(), 0);
		// updateAlarm replaces the one row, so each boot sees only the latest alarm; 18:30
		// repeating stays today, with a daily interval.
		db.updateAlarm(18, 30, "true");
		context.sendBroadcast(boot);
		ShadowLooper.idleMainLooper();
		assertAt(today(18, 30), scheduled(), AlarmManager.INTERVAL_DAY);
	}

	/** Checks the daily quote and its notification after an alarm, and clears the notification. */
	private void assertNotified() {
		// Column 0 of the daily quote is its quote id and column 2 its text; the quote with that
		// id must have that text.
		Cursor daily = db.getDailyQuote();
		assertTrue(daily.moveToFirst());
		Cursor quote = db.getQuoteById(daily.getInt(0));
		assertTrue(quote.moveToFirst());
		assertEquals(quote.getString(1), daily.getString(2));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 must carry quote_ready as its title, the quote as its text, and an intent
		// that opens Quote.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals(context.getString(R.string.quote_ready), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(daily.getString(2), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Quote.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Cleared so that the next check sees only a newly posted notification.
		manager.cancelAll();
	}

	private void fireAlarm() {
		// Cleared so the check below shows that the receiver sets it.
		Global.getInstance().setContext(null);
		context.sendBroadcast(new Intent(context, OnAlarmReceiver.class));
		ShadowLooper.idleMainLooper();
		assertNotNull(Global.getInstance().getContext());
		// The receiver must start AppService and hold a wake lock until the work is done.
		Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppService.class.getName(), work.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The service is built by hand from the started intent, since no service runs on its own
		// here.
		Robolectric.buildService(AppService.class, work).create().startCommand(0, 1);
		// The IntentService does its work on a thread named after the service, and only idling
		// that thread's looper runs it.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("IntentService[AppService]")) {
				shadowOf(looper).idle();
			}
		}
		// The wake lock must be released once the work has finished.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void theAlarmStoresAndNotifiesADailyQuote() {
		// Batch one gives the alarm quotes to pick from.
		db.selectInserter(1);
		fireAlarm();
		assertNotified();
	}

	@Test
	public void alarmReceiverStoresAndNotifiesADailyQuote() {
		db.selectInserter(1);
		context.sendBroadcast(new Intent(context, AlarmReceiver.class));
		ShadowLooper.idleMainLooper();
		assertNotified();
	}

	/** With a single quote, every random pick must find it: a pick past the table finds nothing. */
	@Test
	public void randomPicksStayWithinTheQuotes() {
		db.getWritableDatabase().execSQL("INSERT INTO quotes (quote) VALUES ('Querer es poder.')");
		ActivityController<Quote> quote = Robolectric.buildActivity(Quote.class).setup();
		for (int i = 0; i < 20; i++) {
			// Emptying the daily quote before each fire means assertNotified passes only if the
			// receiver stores a new pick.
			db.updateOrCreateDailyQuote(1, null, null);
			context.sendBroadcast(new Intent(context, AlarmReceiver.class));
			ShadowLooper.idleMainLooper();
			assertNotified();
			db.updateOrCreateDailyQuote(1, null, null);
			fireAlarm();
			assertNotified();
			Screens.tap(quote.get(), R.string.shuffle);
			// The only quote has id 1, so every pick must land on it.
			assertEquals(Integer.valueOf(1), Global.getInstance().getDailyQuoteId());
		}
	}

	@Test
	public void screenButtonsAndRotation() {
		ActivityController<Settings> controller = open();
		pickTime(controller.get(), 18, 30);
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The activity is recreated on rotation; the button must still show 18:30 and the settings
		// button the selected colour.
		controller.configurationChange(landscape);
		Settings settings = controller.get();
		assertEquals(settings.getString(R.string.current_alarm_btn) + "18:30",
				((Button) settings.findViewById(R.id.btnChangeTime)).getText().toString());
		assertEquals(settings.getColor(R.color.selected), ((Button) settings.findViewById(R.id.settings)).getCurrentTextColor());
		Screens.assertScreenButtonsOpenTheScreens(settings);
		assertTrue(settings.isFinishing());
	}
}
