package de.teldatix.android.eyeguidecf.guide2015.model.entity.calendar;

import java.text.DateFormat;
import java.util.Date;

/**
 * An event of the device's calendar, as the calendar observer reports it.
 */
public class CalendarEvent {

    public final String calendarId;
    public final String title;

    public CalendarEvent(String calendarId, String title) {
        this.calendarId = calendarId;
        this.title = title;
    }

    // ---- The lists' members (issue 8) ----

    private long id;
    private long begin;

    /** A private event of the visitor's calendar, listed beside the talks. */
    public CalendarEvent(long id, String title, long begin) {
        this(null, title);
        this.id = id;
        this.begin = begin;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(begin)) + " " + (title != null ? title : "");
    }
}
