package de.teldatix.android.eyeguidecf.guide2015.model.entity.calendar;

/**
 * An event the app adds to the device's calendar; the calendar observer watches these by title.
 */
public class CalendarEvent {
}
