/*
 * Helpers that drive screens through their views rather than through activity methods. tap finds a
 * TextView by its exact text, and pick clicks a row of the latest list dialog by its label.
 * installShareTargets and backgroundTasks set up fake share apps and paused AsyncTasks. After each
 * click the main looper is idled, so toasts, dialogs and started activities are in place before
 * the caller checks them.
 */
package com.ralrario.frasesdiarias;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests do as a user would: tap a labelled button or the screen buttons, pick a share target. */
final class Screens {

	/**
	 * Package of the fake mail app, which tests compare with the component of the sent intent.
	 */
	static final String MAIL = "com.example.mail";

	private Screens() {
	}

	/** Taps the visible view whose text is the string resource, as a user would. */
	static void tap(Activity activity, int text) {
		// Searches the whole window, so the first view in tree order whose text matches is the one
		// tapped.
		View view = find(activity.getWindow().getDecorView(), activity.getString(text));
		if (view == null) {
			throw new AssertionError("no view reads " + activity.getString(text));
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View find(View view, String text) {
		// contentEquals compares the characters only, so styled text still matches a plain string.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the three screen buttons in turn: each opens its screen. */
	static void assertScreenButtonsOpenTheScreens(Activity activity) {
		int[] buttons = {R.string.daily_quote, R.string.favorites, R.string.settings};
		// Matched to the buttons by index, so both arrays must keep the same order.
		Class<?>[] screens = {Quote.class, Favorites.class, Settings.class};
		for (int i = 0; i < buttons.length; i++) {
			tap(activity, buttons[i]);
			// Taking the intent removes it, so each tap is checked only against the intent it
			// started; a tap that starts nothing makes this throw.
			Intent opened = shadowOf(activity).getNextStartedActivity();
			if (!opened.getComponent().getClassName().equals(screens[i].getName())) {
				throw new AssertionError(activity.getString(buttons[i]) + " opened " + opened);
			}
		}
	}

	/** Installs a mail app and Facebook, both taking a text/plain ACTION_SEND. */
	static void installShareTargets() {
		for (String pkg : new String[] {MAIL, "com.facebook.katana"}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = pkg;
			info.activityInfo.name = pkg + ".Send";
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = pkg;
			// loadLabel returns nonLocalizedLabel when it is set, and that label is what pick
			// matches.
			info.nonLocalizedLabel = pkg.equals(MAIL) ? "Correo" : "Facebook";
			// Registered for an ACTION_SEND of type text/plain, so a share intent built that way
			// lists both apps.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
	}

	/** Picks the app by the label that its row shows in the share chooser. */
	static void pick(String label) {
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the dialog's adapter, so the label is whatever that adapter
			// puts into the row's text.
			View row = list.getAdapter().getView(i, null, list);
			if (label.contentEquals(((TextView) row).getText())) {
				// The item click runs the dialog's click listener for that position.
				list.performItemClick(row, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("the chooser has no " + label);
	}

	/** Runs the Facebook posts that the screens started in the background, then their results. */
	static PausedExecutorService backgroundTasks() {
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTasks started after this wait in the returned executor until runAll; their results
		// then need the main looper idled.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}
}
