/*
 * Robolectric tests of the daily quote screen, checking both what it shows and what it leaves in
 * the database and in the Global singleton. A second DBHelper on the application context opens the
 * same file as the app, so each test can read back quotes, the daily quote and favorites after
 * tapping. Each start() runs the screen's full setup, which also loads the quote batches. Fake
 * share targets and paused background tasks come from Screens.
 */
package com.ralrario.frasesdiarias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuoteTest {

	/**
	 * It uses the same database name as the app, so it sees the rows the screens write.
	 */
	private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

	private ActivityController<Quote> start() {
		return Robolectric.buildActivity(Quote.class).setup();
	}

	private int count(Cursor cursor) {
		// A COUNT cursor has one row, and its column 0 holds the number.
		cursor.moveToFirst();
		return cursor.getInt(0);
	}

	private String shown(Quote quote) {
		return ((TextView) quote.findViewById(R.id.quoteText)).getText().toString();
	}

	/** Shuffles until a quote shows: shuffleQuote leaves the screen as it was for a few quote numbers. */
	private String shuffle(Quote quote) {
		// At most 10 taps; the loop ends as soon as the screen shows text that is neither empty
		// nor the not_alarm help text.
		for (int i = 0; i < 10 && (shown(quote).isEmpty() || shown(quote).equals(quote.getString(R.string.not_alarm))); i++) {
			Screens.tap(quote, R.string.shuffle);
		}
		return shown(quote);
	}

	@Test
	public void firstStartLoadsBatchOneAndShowsHelp() {
		Quote quote = start().get();
		// The first start loads batch one, 160 quotes, shows the not_alarm text with the favorite
		// and share buttons hidden, and opens the help dialog.
		assertEquals(160, count(db.countQuotes()));
		assertEquals(quote.getString(R.string.not_alarm), shown(quote));
		assertEquals(View.INVISIBLE, quote.findViewById(R.id.addToFavorites).getVisibility());
		assertEquals(View.INVISIBLE, quote.findViewById(R.id.shareQuote).getVisibility());
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(quote.getString(R.string.help_dialog), shadowOf(help).getTitle());
		help.findViewById(R.id.dialogButtonOK).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void laterStartsLoadBatchesTwoAndThree() {
		// Each start adds the next batch: 160, then 60 more to reach 220, then 10 more to reach
		// 230; the fourth start adds nothing.
		int[] expected = {160, 220, 230, 230};
		for (int loaded : expected) {
			start().destroy();
			assertEquals(loaded, count(db.countQuotes()));
		}
		// Id 230 exists, so the three batches are numbered 1 to 230 without gaps.
		assertTrue(db.getQuoteById(230).moveToFirst());
	}

	@Test
	public void shuffleStoresTheDailyQuoteForTheNextStart() {
		ActivityController<Quote> first = start();
		String text = shuffle(first.get());
		Integer id = Global.getInstance().getDailyQuoteId();
		Cursor stored = db.getQuoteById(id);
		stored.moveToFirst();
		assertEquals(stored.getString(1), text);
		assertEquals(text, Global.getInstance().getDailyQuote());
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.shareQuote).getVisibility());
		first.destroy();
		// Clearing the Global text makes the next start read the daily quote back from the
		// database rather than from the singleton.
		Global.getInstance().setDailyQuote("");
		Quote next = start().get();
		assertEquals(text, shown(next));
		assertEquals(text, Global.getInstance().getDailyQuote());
		assertEquals(id, Global.getInstance().getDailyQuoteId());
	}

	/** Among 230 quotes, 6 numbers are skipped; 600 taps meet them all but surely. */
	@Test
	public void shuffleShowsAndStoresEachQuoteUnderItsOwnNumber() {
		// Three starts load all three batches before the screen under test starts.
		for (int i = 0; i < 3; i++) {
			start().destroy();
		}
		Quote quote = start().get();
		for (int i = 0; i < 600; i++) {
			Screens.tap(quote, R.string.shuffle);
			// Each tap must store an id whose quote text is the text shown.
			Cursor stored = db.getQuoteById(Global.getInstance().getDailyQuoteId());
			assertTrue(stored.moveToFirst());
			assertEquals(stored.getString(1), shown(quote));
		}
	}

	@Test
	public void addToFavoritesStoresOnceAndOpensFavorites() {
		ActivityController<Quote> first = start();
		Quote quote = first.get();
		String text = shuffle(quote);
		quote.findViewById(R.id.addToFavorites).performClick();
		assertEquals(quote.getString(R.string.favorited), ShadowToast.getTextOfLatestToast());
		// A new favorite shows the favorited toast and opens Favorites.
		assertEquals(Favorites.class.getName(), shadowOf(quote).getNextStartedActivity().getComponent().getClassName());
		quote.findViewById(R.id.addToFavorites).performClick();
		// Adding the same quote again shows already_favorite and still opens Favorites.
		assertEquals(quote.getString(R.string.already_favorite), ShadowToast.getTextOfLatestToast());
		assertEquals(Favorites.class.getName(), shadowOf(quote).getNextStartedActivity().getComponent().getClassName());
		first.destroy();
		// After a restart, the stored daily quote is still known to be a favorite.
		Quote again = start().get();
		again.findViewById(R.id.addToFavorites).performClick();
		assertEquals(again.getString(R.string.already_favorite), ShadowToast.getTextOfLatestToast());
		Cursor favorites = db.getFavorites();
		assertEquals(1, favorites.getCount());
		favorites.moveToFirst();
		// getFavorites returns _id, quote_id and quote, so column 2 holds the text and column 1
		// the quote id.
		assertEquals(text, favorites.getString(2));
		assertEquals(Global.getInstance().getDailyQuoteId().intValue(), favorites.getInt(1));
	}

	@Test
	public void shareSendsTheQuoteToTheChosenApp() {
		Screens.installShareTargets();
		Quote quote = start().get();
		String text = shuffle(quote);
		quote.findViewById(R.id.shareQuote).performClick();
		Screens.pick("Correo");
		Intent sent = shadowOf(quote).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Screens.MAIL, sent.getComponent().getPackageName());
		assertEquals(quote.getString(R.string.email_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the quote, a space, then the app's link.
		assertEquals(text + " http://bit.ly/example", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookSharePostsAndKeepsTheToken() {
		Screens.installShareTargets();
		PausedExecutorService tasks = Screens.backgroundTasks();
		Facebook.FEED.clear();
		ActivityController<Quote> first = start();
		Quote quote = first.get();
		String text = shuffle(quote);
		// Two shares through Facebook queue two posts, which run only at runAll.
		for (int i = 0; i < 2; i++) {
			quote.findViewById(R.id.shareQuote).performClick();
			Screens.pick("Facebook");
		}
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		assertEquals(2, Facebook.FEED.size());
		// Index 1 is the second post; it carries the quote and the app's name, description, link
		// and logo from resources.
		Bundle post = Facebook.FEED.get(1);
		assertEquals(text + " http://bit.ly/example", post.getString("message"));
		assertEquals(quote.getString(R.string.app_name), post.getString("name"));
		assertEquals(quote.getString(R.string.app_description), post.getString("caption"));
		assertEquals(quote.getString(R.string.app_link), post.getString("link"));
		assertEquals(quote.getString(R.string.app_logo), post.getString("picture"));
		assertEquals(quote.getString(R.string.shared_successfully), ShadowToast.getTextOfLatestToast());
		// The token and its expiry are kept in the activity's private preferences, and the expiry
		// must lie ahead of now.
		String token = quote.getPreferences(0).getString("access_token", null);
		assertTrue(token != null);
		assertTrue(quote.getPreferences(0).getLong("access_expires", 0) > System.currentTimeMillis());
		first.destroy();
		Quote next = start().get();
		next.findViewById(R.id.shareQuote).performClick();
		Screens.pick("Facebook");
		// A later start shares with the saved token left unchanged.
		assertEquals(token, next.getPreferences(0).getString("access_token", null));
	}

	@Test
	public void screenButtonsOpenTheScreens() {
		Quote quote = start().get();
		Button mine = quote.findViewById(R.id.dailyQuote);
		// The daily quote button has the selected screen's colour.
		assertEquals(quote.getColor(R.color.selected), mine.getCurrentTextColor());
		Screens.assertScreenButtonsOpenTheScreens(quote);
	}

	@Test
	public void rotationRebindsTheScreen() {
		ActivityController<Quote> controller = start();
		String text = shuffle(controller.get());
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotation recreates the activity; the new instance must show the same quote and rebuild
		// the ad banner as the first child of linearLayout.
		controller.configurationChange(landscape);
		Quote quote = controller.get();
		assertEquals(text, shown(quote));
		LinearLayout banner = quote.findViewById(R.id.linearLayout);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		Screens.tap(quote, R.string.shuffle);
		// A tap after rotation still keeps Global and the screen in step.
		assertEquals(Global.getInstance().getDailyQuote(), shown(quote));
	}
}
