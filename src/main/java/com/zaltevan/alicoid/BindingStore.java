/*
 * Reads binding rows from the bindings table that BindingsDatabaseHelper creates. The constructor
 * only builds the helper, so open() must run before findBindings, which queries through the
 * database field. readBinding turns each cursor row into a Binding.
 */
package com.zaltevan.alicoid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class BindingStore {
    SQLiteDatabase database;
    BindingsDatabaseHelper helper;
    /**
     * This column order sets the cursor indexes that readBinding uses: 0 is _id, 1 is _type, 2 is
     * _name and 3 is _val.
     */
    String[] columns = new String[] {"_id", "_type", "_name", "_val"};

    public BindingStore(Context context) {
        helper = new BindingsDatabaseHelper(context);
    }

    public final void open() {
        database = helper.getWritableDatabase();
    }

    public final List<Binding> findBindings(final String name) {
        List<Binding> bindings = new ArrayList<Binding>();
        // Only rows whose _type is 1 are returned, and an unknown name gives an empty list.
        String[] selectionArgs = new String[] { name, String.valueOf(1) };
        Cursor cursor = database.query("bindings",columns, "_name = ? AND _type = ?", selectionArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            bindings.add(readBinding(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return bindings;
    }

    static Binding readBinding(Cursor cursor)
    {
        Binding binding = new Binding();

        binding.rowId = cursor.getLong(0);
        binding.name = cursor.getString(2);
        binding.value = cursor.getString(3);
        binding.type = cursor.getInt(1);

        return binding;
    }
}
