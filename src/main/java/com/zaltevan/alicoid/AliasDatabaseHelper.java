/*
 * Opens the app's SQLite database "alicoid" at version 2 and, on first use, creates its three
 * tables: contact_aliases, aliases and packages, each keyed by an autoincrement id with a label.
 */
package com.zaltevan.alicoid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AliasDatabaseHelper extends SQLiteOpenHelper {

	public AliasDatabaseHelper(final Context context) {
		super(context, "alicoid", null, 2);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {

		String sql = "CREATE TABLE IF NOT EXISTS contact_aliases (id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, contact_id INTEGER);";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS aliases (id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, package TEXT);";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS packages (id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, package TEXT);";
		db.execSQL(sql);

	}

	/**
	 * Left empty, so a database already at an older version is moved to version 2 without any
	 * schema change.
	 */
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

	}

}
