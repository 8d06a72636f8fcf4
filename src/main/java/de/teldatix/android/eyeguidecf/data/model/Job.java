/*
 * Adds a job offer's own columns to the shared detail columns. The entry date is kept as a raw
 * long and turned into a Date only when asked for. The owning company is not stored; it is looked
 * up again through the shared repository by companyId.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.company.Company;

import java.util.Date;

/**
 * A job offer of an exhibitor (table stellen). Flag 1: entry immediately, flag 2: salary
 * negotiable.
 */
public class Job extends DetailsEntity {

    private final String location;
    private final String salary;
    private final long entryDate;
    private final String level;
    private final String contractType;
    private final String webLink;

    public Job(Cursor c) {
        super(c);
        location = CursorHelper.getString(c, "ORT", null);
        salary = CursorHelper.getString(c, "GEHALT", null);
        // Stored as read; 0 stands for no entry date.
        entryDate = CursorHelper.getLong(c, "EINTRITT", 0);
        level = CursorHelper.getString(c, "EBENE", null);
        contractType = CursorHelper.getString(c, "VERTRAG", null);
        webLink = CursorHelper.getString(c, "WEBLINK", null);
    }

    @Override
    public String getFavoriteType() {
        return "stelle";
    }

    public String getLocation() {
        return location;
    }

    public String getSalary() {
        return salary;
    }

    /**
     * Treats the value as milliseconds since the epoch, as Date requires. For example, 86400000
     * gives one day after the epoch, and 0 gives null, so callers must handle a missing date.
     */
    public Date getEntryDate() {
        return entryDate != 0 ? new Date(entryDate) : null;
    }

    public String getLevel() {
        return level;
    }

    public String getContractType() {
        return contractType;
    }

    public String getWebLink() {
        return webLink;
    }

    /**
     * Does a fresh repository lookup on each call and caches nothing here, so repeated calls
     * repeat the lookup.
     */
    public Company getCompany() {
        return DataRepository.INSTANCE.getCompany(companyId);
    }
}
