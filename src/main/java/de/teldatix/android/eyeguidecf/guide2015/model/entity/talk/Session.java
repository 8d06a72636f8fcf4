/*
 * Reads one row of the vortraege table by column name through CursorHelper, with a fallback value
 * for each column, on top of the fields that DetailsEntity reads. The times are kept as
 * milliseconds and handed out as new Date objects. The sponsor columns are kept as single strings
 * and split on "|" when asked for.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.talk;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.model.DetailsEntity;
import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;

import java.util.Date;

/**
 * A talk of the fair's programme (table vortraege); BEGINN and ENDE in milliseconds. Flag 32
 * allows a review comment, flag 128 voting; sponsors are "|"-separated.
 */
public class Session extends DetailsEntity {

    private final String key;
    private final String parentId;
    private final String subtitle;
    private final String longDescription;
    private final String categoryName;
    private final String locationName;
    private final String booth;
    private final long begin;
    private final long end;
    private final int status;
    private final String sponsorNames;
    private final String sponsorLogos;

    public Session(Cursor c) {
        super(c);
        // The key falls back to the id that the superclass has already read from the cursor.
        key = CursorHelper.getString(c, "SCHLUESSEL", id);
        // The parent falls back to "-1".
        parentId = CursorHelper.getString(c, "PARENT_ID", "-1");
        subtitle = CursorHelper.getString(c, "UNTERTITEL", null);
        longDescription = CursorHelper.getString(c, "LANGTEXT", null);
        categoryName = CursorHelper.getString(c, "KATEGORIE", null);
        locationName = CursorHelper.getString(c, "ORT", null);
        booth = CursorHelper.getString(c, "STAND", null);
        // BEGINN and ENDE fall back to 0, which getBegin and getEnd turn into the epoch date.
        begin = CursorHelper.getLong(c, "BEGINN", 0);
        end = CursorHelper.getLong(c, "ENDE", 0);
        // STATUS is read as a long and narrowed to int. The class comment names flag 32 for review
        // comments and flag 128 for voting.
        status = (int) CursorHelper.getLong(c, "STATUS", 0);
        sponsorNames = CursorHelper.getString(c, "SPONSOREN", null);
        // The fallback "" rather than null lets getSponsorLogos split without a null check.
        sponsorLogos = CursorHelper.getString(c, "SPONSOR_LOGOS", "");
    }

    @Override
    public String getFavoriteType() {
        return "vortrag";
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getParentId() {
        return parentId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /** The title of the screen's header. */
    public String getHeaderTitle() {
        return title;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getBooth() {
        return booth;
    }

    /**
     * Each call returns a new Date, so a caller that changes it does not change the session.
     */
    public Date getBegin() {
        return new Date(begin);
    }

    public Date getEnd() {
        return new Date(end);
    }

    public int getStatus() {
        return status;
    }

    public String[] getSponsorNames() {
        // "A|B" gives [A, B]. Trailing empty parts are dropped by split's default limit.
        return sponsorNames == null ? null : sponsorNames.split("\\|");
    }

    public String[] getSponsorLogos() {
        // Limit −1 keeps trailing empty parts: "a.png||" gives three entries, and "" gives one
        // empty string.
        return sponsorLogos.split("\\|", -1);
    }
}
