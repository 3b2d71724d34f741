/*
 * Robolectric tests of the favorites screens, driven as a user would drive them. Favorites are
 * added through the daily quote screen's button, with the quote set on the Global singleton. The
 * Favorites list is read through its adapter, and tapping a row gives the intent that starts
 * FavoritedQuote. Each screen is built from the intent the previous one started, so whatever that
 * intent carries reaches it as in the app. The tests count on the favorites table starting empty,
 * as the first test checks.
 */
package com.ralrario.frasesdiarias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Gives each added favorite its own quote id, so no two favorites share one.
	 */
	private int nextQuoteId = 1;

	/** Adds a favorite the way the daily quote screen does. */
	private void favorite(String text) {
		ActivityController<Quote> quote = Robolectric.buildActivity(Quote.class).setup();
		// Set after setup, so the click sees this text and id rather than anything the screen put
		// in Global while starting.
		Global.getInstance().setDailyQuote(text);
		Global.getInstance().setDailyQuoteId(nextQuoteId++);
		quote.get().findViewById(R.id.addToFavorites).performClick();
		quote.destroy();
	}

	private static ActivityController<Favorites> list() {
		return Robolectric.buildActivity(Favorites.class).setup();
	}

	private static List<String> texts(Favorites favorites) {
		ListView view = favorites.findViewById(R.id.favorites);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// The adapter's items are the favorite texts, in list order.
			texts.add((String) view.getAdapter().getItem(i));
		}
		return texts;
	}

	/** Taps the favorite and starts the screen it opens. */
	private static ActivityController<FavoritedQuote> open(Favorites favorites, String text) {
		ListView view = favorites.findViewById(R.id.favorites);
		// indexOf gives -1 for a text that is not listed, and the test then fails.
		int position = texts(favorites).indexOf(text);
		// A row view is built through the adapter, to pass along with the position and the id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		// Taking the intent removes it, so each tap is checked only against the intent it started.
		Intent opened = shadowOf(favorites).getNextStartedActivity();
		assertEquals(FavoritedQuote.class.getName(), opened.getComponent().getClassName());
		// Built from the started intent, so FavoritedQuote gets whatever the list put into it.
		return Robolectric.buildActivity(FavoritedQuote.class, opened).setup();
	}

	private static String shown(FavoritedQuote quote) {
		return ((TextView) quote.findViewById(R.id.favoriteQuoteText)).getText().toString();
	}

	private static void assertOpens(Activity from, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listShowsEveryFavoriteOrNone() {
		Favorites empty = list().get();
		assertEquals(empty.getString(R.string.not_favorites), ((TextView) empty.findViewById(R.id.noFavorites)).getText().toString());
		// An empty table shows the not_favorites text and hides the list; the favorites screen
		// button has the selected colour.
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.favorites).getVisibility());
		assertEquals(empty.getColor(R.color.selected), ((Button) empty.findViewById(R.id.favoritesBtn)).getCurrentTextColor());
		favorite("Poco a poco se va lejos.");
		favorite("Querer es poder.");
		Favorites two = list().get();
		// Two favorites are listed in the order they were added.
		assertEquals(Arrays.asList("Poco a poco se va lejos.", "Querer es poder."), texts(two));
		assertEquals(View.INVISIBLE, two.findViewById(R.id.noFavorites).getVisibility());
	}

	@Test
	public void tappingAFavoriteShowsIt() {
		favorite("Querer es poder.");
		favorite("L'union fait la force.");
		FavoritedQuote quote = open(list().get(), "L'union fait la force.").get();
		assertEquals("L'union fait la force.", shown(quote));
		// Opening a favorite also records its text as Global's current favorite.
		assertEquals("L'union fait la force.", Global.getInstance().getCurrentFavorite());
	}

	@Test
	public void removingAFavoriteGoesBackToTheList() {
		favorite("A");
		favorite("B");
		FavoritedQuote quote = open(list().get(), "A").get();
		Screens.tap(quote, R.string.remove);
		assertEquals(quote.getString(R.string.remove_favorited), ShadowToast.getTextOfLatestToast());
		// Removing shows a toast, starts Favorites again and finishes this screen.
		assertOpens(quote, Favorites.class);
		assertTrue(quote.isFinishing());
		assertEquals(Arrays.asList("B"), texts(list().get()));
		// A favorite added after a removal goes to the end, because the list follows rowid and not
		// the ids.
		favorite("C");
		assertEquals(Arrays.asList("B", "C"), texts(list().get()));
	}

	@Test
	public void shareSendsTheFavoriteToTheChosenApp() {
		// Fake mail and Facebook apps answer the share intent, and AsyncTasks wait in tasks until
		// runAll.
		Screens.installShareTargets();
		PausedExecutorService tasks = Screens.backgroundTasks();
		// FEED is static, so posts left by earlier tests are cleared first.
		Facebook.FEED.clear();
		favorite("Querer es poder.");
		FavoritedQuote quote = open(list().get(), "Querer es poder.").get();
		Screens.tap(quote, R.string.share);
		Screens.pick("Correo");
		Intent sent = shadowOf(quote).getNextStartedActivity();
		assertEquals(Screens.MAIL, sent.getComponent().getPackageName());
		assertEquals(quote.getString(R.string.email_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Querer es poder. http://app.example/share", sent.getStringExtra(Intent.EXTRA_TEXT));
		Screens.tap(quote, R.string.share);
		Screens.pick("Facebook");
		// The post runs in the background; idling the main looper afterwards delivers its result
		// and the toast.
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		assertEquals("Querer es poder. http://app.example/share", Facebook.FEED.get(0).getString("message"));
		assertEquals(quote.getString(R.string.shared_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDatabaseWorksAfterComingBack() {
		favorite("A");
		favorite("B");
		ActivityController<Favorites> favorites = list();
		// Each screen goes through stop and restart before the database is used again, so removing
		// and listing must still work after that cycle.
		favorites.pause().stop().restart().start().resume();
		ActivityController<FavoritedQuote> quote = open(favorites.get(), "B");
		quote.pause().stop().restart().start().resume();
		Screens.tap(quote.get(), R.string.remove);
		assertEquals(Arrays.asList("A"), texts(list().get()));
	}

	@Test
	public void screenButtonsAndRotationOnBothScreens() {
		favorite("A");
		ActivityController<Favorites> favorites = list();
		ActivityController<FavoritedQuote> quote = open(favorites.get(), "A");
		// configurationChange recreates each activity, so get() below returns the new instances.
		Configuration landscape = new Configuration(quote.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		favorites.configurationChange(landscape);
		quote.configurationChange(landscape);
		assertEquals(Arrays.asList("A"), texts(favorites.get()));
		assertEquals("A", shown(quote.get()));
		for (Activity screen : new Activity[] {favorites.get(), quote.get()}) {
			Screens.assertScreenButtonsOpenTheScreens(screen);
			// Each screen finishes itself when a screen button opens another.
			assertTrue(screen.isFinishing());
		}
	}
}
