/*
 * Loads calendar entries on a background thread and hands the resulting list to the
 * CommandProcessor listener on the UI thread. doInBackground picks one of two paths by
 * AlicoidApplication.sdkVersion. Below Ice Cream Sandwich it scans three raw provider URIs and
 * filters each row in Java. Otherwise it gathers contact birthdays plus calendar instances in the
 * requested window and sorts them. Each run reads the selected calendar IDs from preferences into
 * selectedCalendarIds, which both query paths then read, while the window, cap and search text are
 * fixed at construction.
 */
package com.zaltevan.alicoid;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.DateFormat;

import com.zaltevan.alicoid.ui.MultiSelectListPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * An asynchronous calendar event loader. This loads the events of the selected calendars
 * and, on newer devices, the birthdays of the contacts.
 */
public final class CalendarEventLoader extends AsyncTask {
    /**
     * A projection for collecting calendars only.
     *
     * Retrieves an array of the ID, account-name, the display-name and the owner account
     */
    public static final String[] CALENDAR_PROJECTION = {"_id", "account_name", "calendar_displayName", "ownerAccount"};

    /**
     * A projection for collecting calendar events.
     *
     * Retrieves an array of the ID, title, description, start-date timestamp,
     * end date timestamp and the all-day flag
     */
    public static final String[] EVENT_PROJECTION = {"_id", "title", "description", "dtstart", "dtend", "allDay"};
    /**
     * Column order matters because queryCalendarInstances reads by index: 0 event ID, 1 begin, 2
     * title, 3 all-day flag, 4 end, 5 description, 6 calendar ID.
     */
    public static final String[] EVENT_INSTANCE_PROJECTION = {
        "event_id",
        "begin",
        "title",
        "allDay",
        "end",
        "description",
        "calendar_id"
    };

	private static String TAG = "alicoid_calendar";

    /**
     * Receives the loaded events
     */
    private CommandProcessor listener;

    /**
     * The IDs of the calendars whose events are loaded
     */
    private Set<String> selectedCalendarIds;

    /**
     * Lower bound of the window. The newer path shifts it with toTimeZoneMillis and adds one
     * millisecond, while the older path needs an event start strictly after it.
     */
    private Date startDate;

    /**
     * Upper bound of the window. The older path needs an event end before it, unless the end
     * timestamp is zero.
     */
    private Date endDate;

    /**
     * Result cap. In the older path zero means no cap, and in the newer path only values above
     * zero add a LIMIT.
     */
    private int maxResults = 0;

    /**
     * Matched with LIKE against title, description and location in the newer path; an empty string
     * adds no search filter.
     */
    private String searchText;

    /**
     * Creates a new loader object, linked to the given listener.
     */
    public CalendarEventLoader(CommandProcessor listener, Date start, Date end, int maxResults, String searchText) {
        // Nothing is queried here; all loading happens in doInBackground once the task is
        // executed.
        this.listener = listener;
        this.startDate = start;
        this.endDate = end;
        this.maxResults = maxResults;
        this.searchText = searchText;
    }

    /**
     * The asynchronous loader portion.
     *
     * Loads the events of the selected calendars from the calendar content providers.
     */
    @Override
	protected final Object doInBackground(Object... params) {

        // The calendar selection is read under the key "calendars", and its stored format differs
        // between the two branches below.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.listener.getContext());
        int sdk = AlicoidApplication.sdkVersion;
        List<ScheduledEvent> all = new ArrayList<ScheduledEvent>();
        // Older levels keep the selection as one joined string that splitValues takes apart. Newer
        // levels keep it as a string set.
        if (sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.selectedCalendarIds = new HashSet<String>(Arrays.asList(
                MultiSelectListPreference.splitValues(settings.getString("calendars", "")))
            );
            String calendarUrl;
            calendarUrl = "content://calendar/calendars";
            // The first call supplies the list and later calls append to it. A row passes only if
            // its calendar_id value, read as text, is one of the selected IDs.
            all = this.queryEventsFromUri(calendarUrl);

            calendarUrl = "content://calendar/events";
            all.addAll(this.queryEventsFromUri(calendarUrl));

            calendarUrl = "content://com.android.calendar/events";
            all.addAll(this.queryEventsFromUri(calendarUrl));
        } else {
            // A copy, since queryCalendarInstances later removes "all" from this set.
            this.selectedCalendarIds = new HashSet<String>(settings.getStringSet("calendars", new HashSet<String>()));

            // Birthdays go in first, then instances, and the sort afterwards sets the final order.
            List<ScheduledEvent> birthdays = this.getBirthdays(this.startDate, this.endDate);
            all.addAll(birthdays);
            List<ScheduledEvent> events = this.queryCalendarInstances();
            all.addAll(events);
            // Uses ScheduledEvent's natural order; the older branch returns its rows unsorted.
            Collections.sort(all);
        }

        // Returned as Object because the task is a raw AsyncTask; onPostExecute casts it back.
        return all;
	}

    /**
     * Hands the loaded events to the listener via
     * {@link CommandProcessor#announceEvents(java.util.List)}.
     */
    @Override
	protected final  void onPostExecute(Object result) {
        // Unchecked cast; doInBackground only returns a List of ScheduledEvent.
        List<ScheduledEvent> events = (List<ScheduledEvent>)result;
        // AsyncTask runs onPostExecute on the UI thread, so the listener is called there.
        this.listener.announceEvents(events);
    }

    /**
     * Queries contact data rows of birthday type and keeps those whose day of year lies within the
     * window's days of year. Each kept row becomes an event whose message names the contact, this
     * year's date and the age.
     */
    private List<ScheduledEvent> getBirthdays(Date start, Date end){
        List<ScheduledEvent> birthdays = new ArrayList<ScheduledEvent>();

        //These are the fields to query for.
        String[] projection =
                new String[] {
                    ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Event.START_DATE
                };

        //We limit the query to data rows that are events of the birthday type.
        Uri cpUri = ContactsContract.Data.CONTENT_URI;

        // Only the DAY_OF_YEAR of these two calendars is used below.
        GregorianCalendar calStart = new GregorianCalendar();
        calStart.setTime(start);

        GregorianCalendar calEnd = new GregorianCalendar();
        calEnd.setTime(end);

        // The mimetype is bound as an argument, while the birthday type constant is written into
        // the text; blank start dates are excluded here and checked again in the loop.
        String where = ContactsContract.CommonDataKinds.Event.MIMETYPE + "= ?" + " AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " AND " + ContactsContract.CommonDataKinds.Event.START_DATE + " != ''";
        String[] selectionArgs = new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        Cursor contacts = this.listener.getContentResolver().query(
            cpUri, //Uri to query
            projection,       //Columns to return for each row
            where,      //Selection criteria
            selectionArgs,                     //Selection args (the event mimetype)
            null
        );

        // Column indexes are looked up once by name before the loop.
        int colStartDate = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
        int colIdContact = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Event.CONTACT_ID);
        int colDisplayName = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME);

        while (contacts.moveToNext()) {
            String dateText = contacts.getString(colStartDate);
            // The first parse only probes the "yyyy-MM-dd" form. On ParseException the formatter
            // is swapped for "dd.MM.yyyy", so "1980-05-17" keeps the first form and "17.05.1980"
            // uses the second.
            if(!dateText.equals("")) {
                SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    from.parse(dateText);
                } catch (ParseException e2) {
                    from = new SimpleDateFormat("dd.MM.yyyy");
                }

                // If neither form fits, this parse throws, the trace is printed and the row is
                // skipped.
                try {
                    Date date = from.parse(dateText);
                    GregorianCalendar calBirthday = new GregorianCalendar();
                    calBirthday.setTime(date);

                    // Day of year only, inclusive at both ends. For example, a window from day 100
                    // to day 110 keeps a birthday on day 105 of its birth year.
                    if ((calBirthday.get(Calendar.DAY_OF_YEAR) >= calStart.get(Calendar.DAY_OF_YEAR)) && (calBirthday.get(Calendar.DAY_OF_YEAR) <= calEnd.get(Calendar.DAY_OF_YEAR))){
                        // The event time is the birth date's own timestamp, not this year's date.
                        long time = date.getTime();
                        String name = contacts.getString(colDisplayName);

                        String msg = this.listener.getString(com.zaltevan.alicoid.resources.Strings.s_wird_am_s_s_jahre_alt);
                        // A new GregorianCalendar holds the current moment, so replacing month and
                        // day gives this year's birthday.
                        GregorianCalendar currentBirthday = new GregorianCalendar();
                        currentBirthday.set(Calendar.MONTH, calBirthday.get(Calendar.MONTH));
                        currentBirthday.set(Calendar.DAY_OF_MONTH, calBirthday.get(Calendar.DAY_OF_MONTH));
                        // Plain year difference, the same whether or not the day has passed yet.
                        int age = currentBirthday.get(Calendar.YEAR) - calBirthday.get(Calendar.YEAR);
                        // The resource string receives the name, the locale-formatted date and the
                        // age, in that order.
                        msg = String.format(
                            msg,
                            name,
                            DateFormat.getDateFormat(this.listener.getContext()).format(currentBirthday.getTime()),
                            age
                        );
                        // Same timestamp for start and end, all-day, zeros where calendar rows
                        // pass their IDs, and an extra final true.
                        birthdays.add(new ScheduledEvent(msg, "", time, time, true, 0, 0, true));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        contacts.close();
        return birthdays;
    }

    /**
     * Reads every row and column of the given URI and picks known columns by name. A row is kept
     * only when its calendar is selected, it is not yet over, and it falls in the window. Values
     * carry over between rows, so a column the URI lacks keeps its earlier or initial value;
     * calendar_id, for example, stays 0.
     */
    private List<ScheduledEvent> queryEventsFromUri(String uriString) {
        List<ScheduledEvent> outerResult = new ArrayList<ScheduledEvent>();
        // Run query
        Uri uri = Uri.parse(uriString);
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        // All columns and rows are requested, and a null cursor yields an empty list.
        Cursor cur = this.listener.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cur != null) {
            if (cur.getCount() > 0   ){
                // The count check guarantees a first row, so moveToFirst plus do-while visits each
                // row once.
                cur.moveToFirst();

                String[] cols = cur.getColumnNames();
                String title = null;
                long startTimestamp = 0;
                Date startDate = null;
                long endTimestamp = 0;
                Date endDate = null;
                boolean allDay = false;
                long eventId = 0;
                long calendarId = 0;

                do {
                    // Matching by column name, rather than fixed index, lets one loop read the
                    // differently shaped tables of the three URIs.
                    for (String col : cols) {
                        if (col.equals("title")){
                            title = cur.getString(cur.getColumnIndex(col));
                        }
                        if (col.equals("dtstart")){
                            startTimestamp = cur.getLong(cur.getColumnIndex(col));
                            startDate = new Date(startTimestamp);
                        }
                        if (col.equals("dtend")){
                            endTimestamp = cur.getLong(cur.getColumnIndex(col));
                            endDate = new Date(endTimestamp);
                        }
                        if (col.equals("allDay")){
                            // Any value other than 1 counts as not all-day.
                            allDay = (cur.getLong(cur.getColumnIndex(col)) == 1);
                        }
                        if (col.equals("_id")){
                            eventId = (cur.getLong(cur.getColumnIndex(col)));
                        }
                        if (col.equals("calendar_id")){
                            calendarId = (cur.getLong(cur.getColumnIndex(col)));
                        }
                    }
                    // 1st filter: selected calendars
                    if (this.selectedCalendarIds.contains(calendarId + "")){
                        // 2nd filter: only future events are of interest
                        if (startDate.after(new Date()) || endDate.after(new Date())){
                            // Counts only rows accepted so far from this one URI, because each
                            // call builds its own list.
                            if (this.maxResults == 0 || outerResult.size() < this.maxResults){
                                // Start must be strictly after the window start. With a non-zero
                                // end, the end must be before the window end. With an end of zero,
                                // the start must fall on the same day, month and year as the
                                // window start.
                                if (startDate != null && endDate != null && startDate.after(this.startDate) && ((endDate.before(this.endDate) && endTimestamp != 0) || (endTimestamp == 0 && startDate.getDate() == this.startDate.getDate() && startDate.getMonth() == this.startDate.getMonth() && startDate.getYear() == this.startDate.getYear()))){
                                    outerResult.add(new ScheduledEvent(title, null, startTimestamp, endTimestamp, allDay, eventId, calendarId));
                                }
                            }
                        }
                    }
                } while (cur.moveToNext());

            }
            // Closed whether or not any rows were found.
            cur.close();
        }
        return outerResult;
    }

    /**
     * Builds one calendar_id placeholder per selected ID, joined by OR, and may AND a LIKE search
     * on three columns. For IDs {3, 7} and search "dent" this gives "(calendar_id = ? OR
     * calendar_id = ?) AND (title LIKE ? OR ...)" with arguments 3, 7 and "%dent%" three times.
     */
    private List<ScheduledEvent> queryCalendarInstances(){
        // returns the event instances of the selected calendars between the start and the end date,
        // optionally filtered by the search text
        List<ScheduledEvent> result = new ArrayList<ScheduledEvent>();

        // Both bounds get the offset from toTimeZoneMillis, and the start is then moved one
        // millisecond later.
        long startMillis = this.toTimeZoneMillis(this.startDate.getTime()) + 1L;

        long endMillis = this.toTimeZoneMillis(this.endDate.getTime());

        ContentResolver cr = this.listener.getContentResolver();

        String selection = null;
        String[] selectionArgs = null;

        // The same set object, not a copy, so removing "all" below also drops it from the values
        // that become selection arguments.
        final Set<String> selectedItems = this.selectedCalendarIds;

        // Removed so that "all" adds neither a placeholder nor an argument.
        if (this.selectedCalendarIds.contains("all")){
            this.selectedCalendarIds.remove("all");
        }

        // With nothing selected, or only "all", the method returns an empty list without querying.
        if (this.selectedCalendarIds.size() > 0){
            selection = "(";
            boolean firstLoop = true;
            for (String item : this.selectedCalendarIds) {
                if (!firstLoop){
                    selection += " OR ";
                }
                selection += "calendar_id = ?";
                firstLoop = false;
            }
            // The trailing space separates the closing parenthesis from the optional AND clause.
            selection += ") ";

            List<String> selectionsList = new ArrayList<String>(selectedItems);
            // An empty search text adds no filter. Otherwise the same %text% pattern is bound to
            // each of the three LIKE placeholders.
            if (!"".equals(this.searchText)){
                selection += "AND (title LIKE ? OR description LIKE ? OR eventLocation LIKE ?)";
                selectionsList.add("%" + this.searchText + "%");
                selectionsList.add("%" + this.searchText + "%");
                selectionsList.add("%" + this.searchText + "%");
            }
            // Calendar IDs come first and the three patterns after them, which matches the order
            // of the placeholders.
            selectionArgs = selectionsList.toArray(new String[]{});
        } else {
            return result;
        }

        String sortOrder = "begin ASC";
        // LIMIT is appended to the sort order string because this query call has no separate limit
        // parameter.
        if (this.maxResults > 0){
            sortOrder += " LIMIT " + this.maxResults;
        }

        // The Instances URI takes the window as two millisecond path segments, start first.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);
        Cursor cur = cr.query(builder.build(),
            EVENT_INSTANCE_PROJECTION,
            selection,
            selectionArgs,
            sortOrder);
        // A device without a calendar provider answers no cursor, and so no instances.
        while (cur != null && cur.moveToNext()) {
            final long id = cur.getLong(0);
            final long calId = cur.getLong(6);
            final long begin = cur.getLong(1);
            final long end = cur.getLong(4);
            final String title = cur.getString(2);
            final String description = cur.getString(5);
            // The all-day column is compared as the text "1".
            final boolean isAllDay = cur.getString(3).equals("1");
            result.add(new ScheduledEvent(title, description, begin, end, isAllDay, id, calId));
        }
        if (cur != null) {
            cur.close();
        }

        return result;
    }

    /**
     * Adds the offset of the GMT+1 time zone to the given timestamp.
     */
    private static long toTimeZoneMillis(long timestamp) {
        // GMT+1 is a custom fixed-offset zone with no daylight saving, so getOffset below returns
        // 3,600,000 ms for any date; for example, 0 becomes 3,600,000.
        final TimeZone tz = TimeZone.getTimeZone("GMT+1");
        Calendar cal = Calendar.getInstance(tz);
        cal.set( 1970,0,1,0,0,0);
        // Calendar.add only takes an int, so larger values are added in steps
        long remaining = timestamp;
        // Calendar.add only takes an int. A timestamp of 5,000,000,000 adds Integer.MAX_VALUE
        // twice (4,294,967,294) and then the remaining 705,032,706.
        while(remaining > Integer.MAX_VALUE){
            cal.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
            remaining -= Integer.MAX_VALUE;
        }
        cal.add(Calendar.MILLISECOND, (int)(remaining));

        final int offset;
        // milliseconds of the day
        int msec = 0;

        // Rebuilds the milliseconds since local midnight, which is the last argument getOffset
        // expects.
        msec += cal.get(Calendar.MILLISECOND);
        msec += cal.get(Calendar.SECOND) * 1000;
        msec += cal.get(Calendar.MINUTE) * 60 * 1000;
        msec += cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
        offset = tz.getOffset(
                cal.get(Calendar.ERA),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.DAY_OF_WEEK),
                msec
        );
        return timestamp + offset;
    }
}
