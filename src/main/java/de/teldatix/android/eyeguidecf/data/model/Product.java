package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

/**
 * A product of an exhibitor (table produkte).
 */
public class Product extends DetailsEntity {

    public Product(Cursor c) {
        super(c);
    }

    @Override
    public String getFavoriteType() {
        return "produkt";
    }
}
