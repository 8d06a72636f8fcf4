/*
 * Builds a guide person from the cursor's current row of table personen. Name, position, company,
 * photo, phone, email and web go through the BaseProfile setters.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.person.BaseProfile;

/**
 * A person of the guide (table personen): a contact of exhibitors or a speaker of talks.
 */
public class ExhibitorPerson extends BaseProfile implements ListEntry {

    public ExhibitorPerson(Cursor c) {
        id = CursorHelper.getString(c, "ID", null);
        setFullName(CursorHelper.getString(c, "NAME", null));
        setPosition(CursorHelper.getString(c, "POSITION", null));
        setCompany(CursorHelper.getString(c, "FIRMA", null));
        setPhoto(CursorHelper.getString(c, "BILD", null));
        setPhone(CursorHelper.getString(c, "TELEFON", null));
        setEmail(CursorHelper.getString(c, "EMAIL", null));
        setWeb(CursorHelper.getString(c, "WEB", null));
        // Unlike the values above, mobile, fax, description and detail are written straight to
        // inherited fields, with no setter call, so any logic a setter might add does not run for
        // them.
        mobile = CursorHelper.getString(c, "MOBIL", null);
        fax = CursorHelper.getString(c, "FAX", null);
        description = CursorHelper.getString(c, "BESCHREIBUNG", null);
        detail = CursorHelper.getString(c, "DETAIL", null);
    }
}
