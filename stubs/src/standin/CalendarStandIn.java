/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which the
 * Robolectric host doesn't have: calendars and events in an in-memory SQLite database, queried as
 * CalendarLister (calendars) and CalendarEventLoader (instances/when/<begin>/<end>) query them.
 * Rows come in through ContentResolver.insert on .../calendars and .../events, as a calendar app
 * adds them. The host registers it: Robolectric.setupContentProvider(CalendarStandIn.class,
 * "com.android.calendar").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CalendarStandIn extends ContentProvider {
    // one row per event: the events here don't repeat
    private static final String INSTANCES = "SELECT _id AS event_id, dtstart AS begin, dtend AS end,"
            + " title, allDay, description, calendar_id, eventLocation FROM events";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT,"
                + " calendar_color INTEGER DEFAULT 0, visible INTEGER DEFAULT 1, account_name TEXT, ownerAccount TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String columns = projection == null ? "*" : TextUtils.join(", ", projection);
        String where = selection == null ? "" : " WHERE (" + selection + ")";
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String from;
        if (segments.size() == 4 && segments.get(0).equals("instances")) {
            // instances/when/<begin>/<end>: the events that overlap that span
            from = "(" + INSTANCES + " WHERE dtstart < ? AND dtend > ?)";
            args.add(0, segments.get(3));
            args.add(1, segments.get(2));
        } else if (segments.size() == 1 && segments.get(0).equals("calendars")) {
            from = "calendars";
        } else {
            return null;
        }
        String order = sortOrder == null ? "" : " ORDER BY " + sortOrder;
        return db.rawQuery("SELECT " + columns + " FROM " + from + where + order, args.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(uri.getLastPathSegment(), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
