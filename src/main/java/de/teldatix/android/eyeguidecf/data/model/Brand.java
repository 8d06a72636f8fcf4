package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

/**
 * A brand of an exhibitor (table marken).
 */
public class Brand extends DetailsEntity {

    public Brand(Cursor c) {
        super(c);
    }

    @Override
    public String getFavoriteType() {
        return "marke";
    }
}
