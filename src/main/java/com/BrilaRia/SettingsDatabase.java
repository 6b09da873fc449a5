/*
 * Keeps the app's settings as text rows in one SQLite table, one row per key. On first creation it
 * seeds the listed numeric keys with "0", so callers can parse them before anything is written.
 * Callers must call open before reading or writing and close afterwards.
 */
package com.BrilaRia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's settings: one SQLite table of text values by key. An unset key reads as "", and the
 * keys that callers read with Integer.parseInt start at "0".
 */
public class SettingsDatabase {
	private static final String DATABASE_NAME = "settings.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Seeded with "0" when the table is created, so Integer.parseInt on these keys works on a
	 * fresh install.
	 */
	private static final String[] NUMERIC_KEYS = { "ispushenabled", "isfcmtokenregistrationcomplete", "isupdatedtogcm",
			"fullsynccompleted", "playsoundonnotification", "vibrateonnotification", "wins", "draws", "losses", "ranking",
			"appofthedaypromo" };

	private final SettingsOpenHelper helper;
	private SQLiteDatabase db;

	public SettingsDatabase(Context context) {
		helper = new SettingsOpenHelper(context.getApplicationContext());
	}

	/**
	 * Must come before getSetting or putSetting, which both use db.
	 */
	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public String getSetting(String key) {
		// The key is passed as a bound argument, not joined into the SQL.
		Cursor cursor = db.query("settings", new String[] { "value" }, "key = ?", new String[] { key }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	public void putSetting(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// A row with the same key is replaced, so this both adds and updates.
		db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static class SettingsOpenHelper extends SQLiteOpenHelper {
		SettingsOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
			for (String key : NUMERIC_KEYS) {
				db.execSQL("INSERT INTO settings (key, value) VALUES (?, '0')", new Object[] { key });
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
