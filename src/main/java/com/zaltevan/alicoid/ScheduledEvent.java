/*
 * Event with start and end times, event and calendar ids, and flags, ordered by start time so that
 * lists of events can be sorted. Entries flagged timeOfDayOnly are compared after their time is
 * moved into the current year.
 */
package com.zaltevan.alicoid;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class ScheduledEvent implements Comparable {
    public String label;
    public boolean timeOfDayOnly;
    public String text;
    public long time;
    public long endTime;
    public long eventId, calendarId;
    public boolean allDay;

    public ScheduledEvent(String label, String text, long time, long endTime,
            boolean allDay, long eventId, long calendarId) {
        this(label, text, time, endTime, allDay, eventId, calendarId, false);
    }

    public ScheduledEvent(String label, String text, long time, long endTime,
            boolean allDay, long eventId, long calendarId, boolean timeOfDay) {
        this.label = label;
        this.text = text;
        this.time = time;
        this.endTime = endTime;
        this.eventId = eventId;
        this.calendarId = calendarId;
        this.allDay = allDay;
        this.timeOfDayOnly = timeOfDay;
    }

    public final int compareTo(final Object another) {
        // another must be a ScheduledEvent, otherwise the cast throws ClassCastException.
        ScheduledEvent evt = (ScheduledEvent)another;
        long time1 = time, time2 = evt.time;

        // Events bound to a time of day are compared as if they happened this year
        if(timeOfDayOnly) {
            // The calendars use the default time zone, so the year swap happens in local time. A
            // 29 February time moved into a non-leap year rolls to 1 March under the lenient
            // calendar.
            GregorianCalendar now = new GregorianCalendar();
            GregorianCalendar cal1 = new GregorianCalendar();
            cal1.setTimeInMillis(time);
            // Only the year is replaced with the current one; month, day and time of day are kept.
            cal1.set(Calendar.YEAR, now.get(Calendar.YEAR));
            time1 = cal1.getTimeInMillis();
        }

        if(evt.timeOfDayOnly) {
            GregorianCalendar now = new GregorianCalendar();
            GregorianCalendar cal1 = new GregorianCalendar();
            cal1.setTimeInMillis(evt.time);
            cal1.set(Calendar.YEAR, now.get(Calendar.YEAR));
            time2 = cal1.getTimeInMillis();
        }
        // The comparison is explicit rather than a subtraction, because a long difference cast to
        // int could overflow and flip the sign. For example, a flagged time in March of an older
        // year sorts after a plain February event of this year.
        return time1 > time2 ? 1 : time1 < time2 ? -1 : 0;
    }
}
