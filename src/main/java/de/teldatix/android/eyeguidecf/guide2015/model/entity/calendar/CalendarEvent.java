package de.teldatix.android.eyeguidecf.guide2015.model.entity.calendar;

import java.text.DateFormat;
import java.util.Date;

/**
 * A private event of the visitor's calendar, listed beside the talks.
 */
public class CalendarEvent {

    private final long id;
    private final String title;
    private final long begin;

    public CalendarEvent(long id, String title, long begin) {
        this.id = id;
        this.title = title;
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
