/*
 * Reads a talk's review items from bewertungen by VORTRAG_ID, sorted by POSITION, and builds one
 * Review per row from the cursor.
 */
package de.teldatix.android.eyeguidecf.guide2015.data.model.review;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The review items of one talk, in their order.
 */
public class ReviewQuery {

    private final String sessionId;

    public ReviewQuery(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<? extends ListEntry> query(ListMode mode) {
        List<Review> reviews = new ArrayList<Review>();
        // SELECT * supplies every column, and Review picks its own by name.
        Cursor c = DatabaseHelper.getInstance().query(
                "SELECT * FROM bewertungen WHERE VORTRAG_ID = ? ORDER BY POSITION", sessionId);
        while (c.moveToNext()) {
            reviews.add(new Review(c));
        }
        c.close();
        // An empty list when the talk has no review items.
        return reviews;
    }
}
