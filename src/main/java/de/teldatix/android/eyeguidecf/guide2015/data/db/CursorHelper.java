package de.teldatix.android.eyeguidecf.guide2015.data.db;

import android.database.Cursor;

/**
 * Reads a row's columns by name; a column the query doesn't have, or NULL, gives the default.
 */
public class CursorHelper {

    public static String getString(Cursor cursor, String column, String def) {
        int index = indexOf(cursor, column);
        return index < 0 || cursor.isNull(index) ? def : cursor.getString(index);
    }

    public static long getLong(Cursor cursor, String column, long def) {
        int index = indexOf(cursor, column);
        return index < 0 || cursor.isNull(index) ? def : cursor.getLong(index);
    }

    private static int indexOf(Cursor cursor, String column) {
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(column)) {
                return i;
            }
        }
        return -1;
    }
}
