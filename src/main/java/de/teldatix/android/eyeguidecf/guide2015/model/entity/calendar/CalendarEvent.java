package de.teldatix.android.eyeguidecf.guide2015.model.entity.calendar;

import java.text.DateFormat;
import java.util.Date;

/**
 * An event the app adds to the device's calendar; the calendar observer watches these by title.
 */
public class CalendarEvent {

    private final long id;
    private final String title;
    private final long begin;

    /** A private event of the visitor's calendar, listed beside the talks. */
    public CalendarEvent(long id, String title, long begin) {
        this.id = id;
        this.title = title;
        this.begin = begin;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(begin)) + " " + (title != null ? title : "");
    }
}
