/*
 * Keeps the app's data in one SQLite file of four tables, which onCreate makes on the first open:
 * quotes loaded in batches from string-array resources, the daily quote stored under a caller's
 * key, favorites kept in the order they were added, and a single alarm row. Reads go through
 * query, which binds every argument as text and returns a cursor that the caller must close.
 * Writes run their SQL directly. Each method fetches the database again through
 * getWritableDatabase, so no method relies on another having run first.
 */
package com.ralrario.frasesdiarias;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the quotes, the daily quote, the favorites and the one alarm. Every call
 * asks the helper for the database, so calls keep working after close().
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "frasesdiarias.db";
	/**
	 * onUpgrade runs only when this number rises above the version stored in the file.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Indexed by batch number minus one in selectInserter.
	 */
	private static final int[] BATCHES = {R.array.quotes_batch1, R.array.quotes_batch2, R.array.quotes_batch3};
	/**
	 * Kept so that selectInserter can read the quote arrays from resources.
	 */
	private final Context context;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id here is the rowid, so a quote inserted without an id gets one more than the highest
		// id, and batches loaded in order number their quotes one after another.
		db.execSQL("CREATE TABLE quotes (_id INTEGER PRIMARY KEY, quote TEXT)");
		db.execSQL("CREATE TABLE daily_quote (_id INTEGER PRIMARY KEY, quote_id INTEGER, quote TEXT)");
		// Not the rowid: the rowid keeps the order in which favorites were added.
		db.execSQL("CREATE TABLE favorites (_id INTEGER UNIQUE, quote_id INTEGER, quote TEXT)");
		// The alarm table holds one row, since updateAlarm always writes _id 1.
		db.execSQL("CREATE TABLE alarm (_id INTEGER PRIMARY KEY, hour INTEGER, minute INTEGER, recurring TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	/**
	 * The first call creates the file and runs onCreate, before any query needs the tables.
	 */
	public void open() {
		getWritableDatabase();
	}

	/**
	 * rawQuery takes only strings, so each argument becomes text; compared with an INTEGER column,
	 * SQLite gives the text numeric affinity, so "5" matches 5.
	 */
	private Cursor query(String sql, Object... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = String.valueOf(args[i]);
		}
		return getWritableDatabase().rawQuery(sql, values);
	}

	public Cursor countQuotes() {
		// The count is in column 0 of the only row.
		return query("SELECT COUNT(*) FROM quotes");
	}

	public Cursor getQuoteById(int id) {
		return query("SELECT _id, quote FROM quotes WHERE _id = ?", id);
	}

	/**
	 * Appends batch n (1, 2 or 3) of the quotes shipped in res/values/quotes.xml.
	 */
	public void selectInserter(int n) {
		SQLiteDatabase db = getWritableDatabase();
		// The batch is all or nothing: if an insert throws, endTransaction in finally rolls back,
		// because setTransactionSuccessful was never reached.
		db.beginTransaction();
		try {
			// An n outside 1 to 3 throws here, before any insert, and the rollback leaves the
			// table as it was.
			for (String quote : context.getResources().getStringArray(BATCHES[n - 1])) {
				db.execSQL("INSERT INTO quotes (quote) VALUES (?)", new Object[] {quote});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateOrCreateDailyQuote(int key, String quote, Integer quoteId) {
		// REPLACE removes any row with the same _id first, so each key holds at most one daily
		// quote; quoteId may be null.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO daily_quote (_id, quote_id, quote) VALUES (?, ?, ?)",
				new Object[] {key, quoteId, quote});
	}

	public Cursor countDailyQuotes() {
		return query("SELECT COUNT(*) FROM daily_quote");
	}

	public Cursor getDailyQuote() {
		// quote_id comes first, so callers read it from column 0 and the text from column 2.
		return query("SELECT quote_id, _id, quote FROM daily_quote ORDER BY _id");
	}

	public Cursor countFavorites() {
		return query("SELECT COUNT(*) FROM favorites");
	}

	/**
	 * Stores the favorite under key, or under the highest id plus one when key is taken.
	 */
	public void insertFavorite(Integer key, String quote, Integer quoteId) {
		// Example: with ids 1 and 2 stored, key 2 matches one row, so the new row gets MAX 2 plus
		// 1, which is 3, while key 4 stays 4. On an empty table SUM yields NULL, the test is not
		// true, and the key is used as given.
		getWritableDatabase().execSQL("INSERT INTO favorites (_id, quote_id, quote) SELECT CASE WHEN SUM(_id = ?) > 0"
				+ " THEN MAX(_id) + 1 ELSE ? END, ?, ? FROM favorites", new Object[] {key, key, quoteId, quote});
	}

	public Cursor getFavorites() {
		// rowid follows insertion order even when _id was moved past the key.
		return query("SELECT _id, quote_id, quote FROM favorites ORDER BY rowid");
	}

	public Cursor getFavoriteById(Integer id) {
		return query("SELECT _id, quote_id, quote FROM favorites WHERE _id = ?", id);
	}

	public Cursor getFavoriteByQuoteId(Integer quoteId) {
		return query("SELECT _id, quote_id, quote FROM favorites WHERE quote_id = ?", quoteId);
	}

	public Cursor getFavoriteByQuote(String quote) {
		return query("SELECT _id, quote_id, quote FROM favorites WHERE quote = ?", quote);
	}

	public void removeFavorite(int id) {
		// An id that is not stored deletes nothing.
		getWritableDatabase().delete("favorites", "_id = ?", new String[] {String.valueOf(id)});
	}

	public Cursor hasAlarm() {
		// Returns a count cursor rather than a boolean; the count is 0 while no alarm has been
		// saved.
		return query("SELECT COUNT(*) FROM alarm");
	}

	/**
	 * The saved alarm (id, hour, minute, "true" or "false" for repeating), or null when none is.
	 */
	public Cursor getAlarm() {
		Cursor alarm = query("SELECT _id, hour, minute, recurring FROM alarm");
		if (alarm.getCount() == 0) {
			// The empty cursor is closed here because the caller gets null and cannot close it.
			alarm.close();
			return null;
		}
		return alarm;
	}

	public long updateAlarm(int hour, int minute, String recurring) {
		ContentValues values = new ContentValues();
		// A fixed _id together with CONFLICT_REPLACE overwrites the one alarm row instead of
		// adding another.
		values.put("_id", 1);
		values.put("hour", hour);
		values.put("minute", minute);
		values.put("recurring", recurring);
		// Returns the row id written, or -1 on error.
		return getWritableDatabase().insertWithOnConflict("alarm", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
