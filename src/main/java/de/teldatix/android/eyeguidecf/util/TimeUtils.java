package de.teldatix.android.eyeguidecf.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as the guide shows them.
 */
public class TimeUtils {

    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
