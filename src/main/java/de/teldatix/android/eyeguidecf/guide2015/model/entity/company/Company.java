package de.teldatix.android.eyeguidecf.guide2015.model.entity.company;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;

/**
 * A company of the guide (table firmen).
 */
public class Company {

    private final String id;
    private final String title;
    private final String logoFileName;

    public Company(Cursor c) {
        id = CursorHelper.getString(c, "ID", null);
        title = CursorHelper.getString(c, "NAME", null);
        logoFileName = CursorHelper.getString(c, "LOGO", null);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoFileName() {
        return logoFileName;
    }
}
