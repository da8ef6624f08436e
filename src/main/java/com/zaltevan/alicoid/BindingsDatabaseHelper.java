/*
 * Creates and versions the SQLite file that holds the bindings table read by BindingStore.
 * onCreate runs the create statement once for a new file. On a version change, onUpgrade discards
 * the table with all its rows and builds it again, so stored bindings do not survive a version
 * bump.
 */
package com.zaltevan.alicoid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BindingsDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bindings.db";
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_CREATE =
        "create table bindings(" 
        + "_id integer primary key autoincrement, " 
        + "_name text not null, " 
        + "_val text not null, "
        + "_type integer not null);";    

    public BindingsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(
            BindingsDatabaseHelper.class.getName(),
            "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the drop succeed even when the table is absent.
        db.execSQL("DROP TABLE IF EXISTS bindings");
        onCreate(db);
    }
}
