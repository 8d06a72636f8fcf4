package de.teldatix.android.eyeguidecf.guide2015.ui.filter;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a matchmaking filter: the themes below the filter's theme.
 */
public class FilterUtils {

    /** The filter's choices by title. */
    static List<String[]> getChoices(String filterId) {
        List<String[]> choices = new ArrayList<String[]>();
        Cursor cursor = DatabaseHelper.getInstance().query("SELECT ID, TITEL FROM themen WHERE OBERTHEMA_ID = ? ORDER BY TITEL", filterId);
        try {
            while (cursor.moveToNext()) {
                choices.add(new String[] {cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            cursor.close();
        }
        return choices;
    }

    /** The selected ids in the order the filter shows its choices; ids that are no choice of it come last. */
    public static List<String> sortSelection(String filterId, List<String> ids) {
        List<String> sorted = new ArrayList<String>();
        for (String[] choice : getChoices(filterId)) {
            if (ids.contains(choice[0])) {
                sorted.add(choice[0]);
            }
        }
        for (String id : ids) {
            if (!sorted.contains(id)) {
                sorted.add(id);
            }
        }
        return sorted;
    }
}
