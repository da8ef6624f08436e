/*
 * Builds a map from calendar id to display name by querying the calendar content provider. On
 * HONEYCOMB and later, it reads the calendars URI with the newer column names and fills the
 * calendarNames field. On older releases, it queries the given URI with legacy columns into a
 * fresh map, and substitutes the calendars URI when none is given. Cursors are closed in every
 * path.
 */
package com.zaltevan.alicoid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;

public final class CalendarLister {
    public final static Uri CALENDARS_URI = Uri.parse("content://com.android.calendar/calendars");
    public final static String[] CALENDAR_PROJECTION = new String[] {
        "name", "calendar_displayName", "calendar_color", "visible", "_id"};
    /**
     * This map is shared across calls on the newer path, so entries from earlier loads stay and
     * entries with the same id are overwritten.
     */
    HashMap<String,String> calendarNames = new HashMap<String, String>();
    
    ContentResolver resolver;
    
    public CalendarLister(Context context) {
        resolver = context.getContentResolver();
    }
    
    public final HashMap<String, String> loadCalendars(String uri) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Cursor cursor = resolver.query(CALENDARS_URI, CALENDAR_PROJECTION, 
                    null, null, null);
            try {
                // A null cursor, or one with no rows, leaves the map as it was.
                if(cursor != null && cursor.getCount() > 0) {
                    while(cursor.moveToNext()) {
                        String id = cursor.getString(4);
                        String calendarName = cursor.getString( 1 );
                        String color = cursor.getString( cursor.getColumnIndex( "calendar_color" ) );
                        String name = cursor.getString( 0 );
                        String visible = cursor.getString( 3 );
                        Boolean selected = !visible.equals("0");
                        calendarNames.put(id, calendarName);
                    }
                }
            } catch (AssertionError ex) {
            } finally {
                if(cursor != null) cursor.close();
            }
            return calendarNames;
        } else {
            HashMap<String, String> out = new HashMap<String, String>();
            Cursor cursor = null;
            // With no URI, the method calls itself with the calendars URI string. On these older
            // releases that call takes this branch again with a non-null URI, so the recursion
            // stops after one level.
            if(uri == null) {
                out.putAll(loadCalendars("content://com.android.calendar/calendars"));
            } else {
                try {
                    cursor = resolver.query(Uri.parse(uri), new String[]{ "_id", "displayName", 
                            "selected" }, null, null, null);
                    if(cursor != null) {
                        if(cursor.getCount() > 0) {
                            while(cursor.moveToNext()) {
                                String id = cursor.getString(0);
                                String displayName = cursor.getString(1);
                                Boolean selected = !cursor.getString(2).equals("0");
                                // A later row with the same id replaces the earlier name.
                                out.put(id, displayName);
                            }
                        }
                    }
                } catch(AssertionError ae) {
                    ae.printStackTrace();
                } catch(Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if(cursor != null) cursor.close();
                }
            }
            return out;
        }
    }
    
}
