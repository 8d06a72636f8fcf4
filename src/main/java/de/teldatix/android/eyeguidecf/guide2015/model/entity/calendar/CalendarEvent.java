package de.teldatix.android.eyeguidecf.guide2015.model.entity.calendar;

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
}
