package de.teldatix.android.eyeguidecf.util;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Formatter;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.base.Remindable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers for what the guide keeps: time stamps of file names, the visitor's id, and the texts
 * and icons of stored entries.
 */
public class StorageUtils {

    private static final String USER_ID = "userId";

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** The id of the app's user, made once. */
    public static synchronized String getUserId() {
        SharedPreferences prefs = EyeGuideCFApp.getInstance().getPrefs();
        String id = prefs.getString(USER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(USER_ID, id).commit();
        }
        return id;
    }

    public static int getColumnIndex(Cursor cursor, String column) {
        return cursor.getColumnIndex(column);
    }

    /** "Hall 3, A12" from hall and stand, either may be missing. */
    public static String formatLocation(String hall, String stand) {
        if (TextUtils.isEmpty(hall)) {
            return stand;
        }
        return TextUtils.isEmpty(stand) ? hall : hall + ", " + stand;
    }

    /** The day and the times of a talk, e.g. "12.03.26 10:00 - 11:30". */
    public static String formatTimeRange(Date begin, Date end) {
        if (begin == null || begin.getTime() == 0) {
            return null;
        }
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
        String text = DateFormat.getDateInstance(DateFormat.SHORT).format(begin) + " " + time.format(begin);
        return end == null || end.getTime() == 0 ? text : text + " - " + time.format(end);
    }

    public static int getFavoriteIcon(Remindable entry, int state) {
        return state == Remindable.FAVORITE ? R.drawable.fav_on : R.drawable.fav_off;
    }

    /** A size in bytes as the user reads it, e.g. "2.0 MB". */
    public static String formatSize(long bytes) {
        return Formatter.formatShortFileSize(EyeGuideCFApp.getInstance(), bytes);
    }

    /** Whether files can be written where the app keeps its exports. */
    public static boolean hasWritableStorage() {
        return EyeGuideCFApp.getInstance().getCacheDir().canWrite();
    }
}
