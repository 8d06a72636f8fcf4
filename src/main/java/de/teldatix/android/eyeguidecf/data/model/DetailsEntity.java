/*
 * Reads the columns that the guide's detail tables share from the cursor's current row into
 * protected fields. Subclass constructors call it first, then read their own columns and may
 * overwrite a field, as the exhibitor class does when it replaces the title with NAME. The class
 * declares ListEntry, Remindable and Shareable but is abstract, and each shown subclass supplies
 * getFavoriteType. Once built, an entry no longer needs the cursor.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.base.Remindable;
import de.teldatix.android.eyeguidecf.guide2015.data.model.base.Shareable;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * An entry of the guide database that a detail screen shows: the columns its tables share.
 * Image lists are "|"-separated file names.
 */
public abstract class DetailsEntity implements ListEntry, Remindable, Shareable {

    /**
     * Protected rather than final, so that a subclass constructor can replace a value after
     * super(c) has filled it.
     */
    protected String id;
    protected String title;
    protected String description;
    protected String website;
    protected String email;
    protected String address;
    protected String phone;
    protected String mobile;
    protected String fax;
    protected String imageUrls;
    protected String imageLabels;
    protected String imageAltTexts;
    protected String imageFileName;
    protected String logoFileName;
    protected String companyId;
    /**
     * Bit set from FLAGS, tested only through hasFlag.
     */
    protected long flags;

    /**
     * Reads the row the cursor points at, so the caller must position the cursor before each entry
     * is built. Every text column passes null as its third argument to CursorHelper, and FLAGS
     * passes 0.
     */
    protected DetailsEntity(Cursor c) {
        id = CursorHelper.getString(c, "ID", null);
        title = CursorHelper.getString(c, "TITEL", null);
        description = CursorHelper.getString(c, "BESCHREIBUNG", null);
        website = CursorHelper.getString(c, "WEB", null);
        email = CursorHelper.getString(c, "EMAIL", null);
        address = CursorHelper.getString(c, "ADRESSE", null);
        phone = CursorHelper.getString(c, "TELEFON", null);
        mobile = CursorHelper.getString(c, "MOBIL", null);
        fax = CursorHelper.getString(c, "FAX", null);
        imageUrls = CursorHelper.getString(c, "BILDER", null);
        imageLabels = CursorHelper.getString(c, "BILDTEXTE", null);
        imageAltTexts = CursorHelper.getString(c, "ALTTEXTE", null);
        imageFileName = CursorHelper.getString(c, "BILD", null);
        logoFileName = CursorHelper.getString(c, "LOGO", null);
        companyId = CursorHelper.getString(c, "FIRMA_ID", null);
        flags = CursorHelper.getLong(c, "FLAGS", 0);
    }

    public String getId() {
        return id;
    }

    /** The entry's name in file names of its pictures. */
    public String getKey() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFax() {
        return fax;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public String getImageLabels() {
        return imageLabels;
    }

    public String getImageAltTexts() {
        return imageAltTexts;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getLogoFileName() {
        return logoFileName;
    }

    public String getCompanyId() {
        return companyId;
    }

    /**
     * True when any bit of flag is also set in flags. For example, flags 6 with flag 4 gives 6 & 4
     * = 4, so true; with flag 1 it gives 0, so false. A flag value with several bits counts as
     * present if just one of them is set.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
