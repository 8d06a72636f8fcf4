package de.teldatix.android.eyeguidecf.guide2015.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

/**
 * The visitor's favourites (table favoriten) and the device calendar that reminders go to.
 */
public class CalendarProvider {

    private static CalendarProvider instance;

    public static synchronized CalendarProvider getInstance() {
        if (instance == null) {
            instance = new CalendarProvider();
        }
        return instance;
    }

    public boolean isFavorite(String type, String id) {
        Cursor c = DatabaseHelper.getInstance().query("SELECT 1 FROM favoriten WHERE TYP = ? AND ID = ?", type, id);
        boolean favorite = c.moveToFirst();
        c.close();
        return favorite;
    }

    /** Marks or unmarks an entry; a new favourite goes to the end of the list. */
    public void setFavorite(String type, String id, boolean favorite) {
        if (favorite) {
            ContentValues values = new ContentValues();
            values.put("TYP", type);
            values.put("ID", id);
            Cursor c = DatabaseHelper.getInstance().query("SELECT COUNT(*) FROM favoriten");
            c.moveToFirst();
            values.put("POSITION", c.getInt(0));
            c.close();
            DatabaseHelper.getInstance().getWritableDatabase().insertWithOnConflict("favoriten", null, values,
                    android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            DatabaseHelper.getInstance().getWritableDatabase().delete("favoriten", "TYP = ? AND ID = ?", new String[] { type, id });
        }
    }

    /** The first calendar of the device that takes events, or -1. */
    public long getCalendarId() {
        try {
            Cursor c = EyeGuideCFApp.getInstance().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[] { CalendarContract.Calendars._ID }, CalendarContract.Calendars.VISIBLE + " = 1", null, null);
            if (c != null) {
                long id = c.moveToFirst() ? c.getLong(0) : -1;
                c.close();
                return id;
            }
        } catch (SecurityException e) {
            AppLog.logException(e);
        }
        return -1;
    }

    public boolean isAvailable() {
        return getCalendarId() != -1;
    }

    /** Logs the entries of the given type that the calendar gets from the app. */
    public void observe(String calendarId, Class<?> type, String field) {
        AppLog.debug("calendar " + calendarId + ": " + type.getSimpleName() + " by " + field);
    }
}
