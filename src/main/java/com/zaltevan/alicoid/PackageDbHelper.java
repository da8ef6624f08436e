package com.zaltevan.alicoid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PackageDbHelper extends SQLiteOpenHelper {
	public PackageDbHelper(Context context) {
		// This shares the database name and version with AliasDatabaseHelper. Both create all three
		// tables, so whichever opens first builds the full schema.
		super(context, "alicoid", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE IF NOT EXISTS packages (id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, package TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS aliases (id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, package TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS contact_aliases (id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, contact_id INTEGER);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {
	}
}
