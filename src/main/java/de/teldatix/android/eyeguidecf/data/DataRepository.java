/*
 * Reads the guide database into model objects for the detail screens and keeps the visitor's
 * notes. Most lookups go through list(), which runs a query via DatabaseHelper and turns each row
 * into an object with a RowReader, or first(), which does the same and returns only the first
 * result. A few single-value lookups read column 0 of the first row themselves, and two methods
 * hand the open cursor to the caller, who then has to close it. setNotes is the only method that
 * writes.
 */
package de.teldatix.android.eyeguidecf.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.data.model.Brand;
import de.teldatix.android.eyeguidecf.data.model.DetailsEntity;
import de.teldatix.android.eyeguidecf.data.model.Exhibitor;
import de.teldatix.android.eyeguidecf.data.model.ExhibitorPerson;
import de.teldatix.android.eyeguidecf.data.model.Job;
import de.teldatix.android.eyeguidecf.data.model.MerchandiseGroup;
import de.teldatix.android.eyeguidecf.data.model.PressInfo;
import de.teldatix.android.eyeguidecf.data.model.StandInfo;
import de.teldatix.android.eyeguidecf.data.model.Product;
import de.teldatix.android.eyeguidecf.guide2015.data.db.CursorHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.company.Company;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.TalkSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The guide's entries for the detail screens, read from the guide database.
 */
public enum DataRepository {
    INSTANCE;

    /**
     * SESSIONS ends with WHERE, so callers append the condition: SESSIONS + "ID = ?" reads one
     * talk by id.
     */
    private static final String SESSIONS = "SELECT * FROM vortraege WHERE ";
    /**
     * The persons tied through personen_rel to any entry id, sorted by name.
     */
    private static final String PERSONS = "SELECT * FROM personen WHERE ID IN (SELECT PERSON_ID FROM personen_rel WHERE REF_ID = ?) ORDER BY NAME";

    /**
     * Turns the cursor's current row into one object; it reads the row but must not move the
     * cursor, as list() does the moving.
     */
    private interface RowReader<T> {
        T read(Cursor c);
    }

    private static final RowReader<Exhibitor> EXHIBITOR = new RowReader<Exhibitor>() {
        public Exhibitor read(Cursor c) {
            return new Exhibitor(c);
        }
    };

    private static final RowReader<MerchandiseGroup> GROUP = new RowReader<MerchandiseGroup>() {
        public MerchandiseGroup read(Cursor c) {
            return new MerchandiseGroup(c);
        }
    };

    /**
     * A row with a FIRMA_ID value becomes a TalkSession, any other a plain Session; callers get
     * both as Session.
     */
    private static final RowReader<Session> SESSION = new RowReader<Session>() {
        public Session read(Cursor c) {
            return CursorHelper.getString(c, "FIRMA_ID", null) != null ? new TalkSession(c) : new Session(c);
        }
    };

    private static final RowReader<ExhibitorPerson> PERSON = new RowReader<ExhibitorPerson>() {
        public ExhibitorPerson read(Cursor c) {
            return new ExhibitorPerson(c);
        }
    };

    /**
     * Reads every row in order, then closes the cursor; no rows give an empty list, never null.
     */
    private <T> List<T> list(RowReader<T> reader, String sql, String... args) {
        List<T> result = new ArrayList<T>();
        Cursor c = DatabaseHelper.getInstance().query(sql, args);
        while (c.moveToNext()) {
            result.add(reader.read(c));
        }
        c.close();
        return result;
    }

    /** The first row's entry, or null; a missing id gives none. */
    private <T> T first(RowReader<T> reader, String sql, String... args) {
        // Any null argument returns null without querying, so getExhibitor(null) gives null.
        if (Arrays.asList(args).contains(null)) {
            return null;
        }
        List<T> result = list(reader, sql, args);
        // All rows are still read by list(); only the first is returned.
        return result.isEmpty() ? null : result.get(0);
    }

    public Exhibitor getExhibitor(String id) {
        return first(EXHIBITOR, "SELECT * FROM firmen WHERE ID = ?", id);
    }

    public Company getCompany(String id) {
        return first(new RowReader<Company>() {
            public Company read(Cursor c) {
                return new Company(c);
            }
        }, "SELECT * FROM firmen WHERE ID = ?", id);
    }

    public List<Exhibitor> getCompaniesForPerson(String personId) {
        return list(EXHIBITOR, "SELECT * FROM firmen WHERE ID IN (SELECT REF_ID FROM personen_rel WHERE PERSON_ID = ?) ORDER BY NAME", personId);
    }

    /** The exhibitors holding a talk that isn't theirs alone. */
    public List<Exhibitor> getHosts(String sessionId) {
        // Hosts come only from vortraege_firmen, not from the talk's own FIRMA_ID column.
        return list(EXHIBITOR, "SELECT * FROM firmen WHERE ID IN (SELECT FIRMA_ID FROM vortraege_firmen WHERE VORTRAG_ID = ?) ORDER BY NAME", sessionId);
    }

    /** The entry of the group under the exhibitor refId: itself or one of its sub-entries. */
    public String findExhibitorId(String refId, String groupId) {
        // Candidates are refId and its children (PARENT_ID = refId) in groupId; ORDER BY ID = ?
        // DESC puts refId first, since the comparison gives 1 for it and 0 for the rest. With
        // refId 7 and children 8 and 9, where only 9 is in the group, the result is 9; if 7 is in
        // the group too it is 7.
        Cursor c = DatabaseHelper.getInstance().query("SELECT ID FROM firmen WHERE (ID = ? OR PARENT_ID = ?)"
                + " AND ID IN (SELECT REF_ID FROM warengruppen_rel WHERE GRUPPE_ID = ?) ORDER BY ID = ? DESC", refId, refId, groupId, refId);
        // With no matching row the result falls back to refId itself.
        String id = c.moveToFirst() ? c.getString(0) : refId;
        c.close();
        return id;
    }

    public String getExtraInfo(DetailsEntity entity) {
        // Only the entity's id is used; the ZUSATZ value of the first matching row, or null.
        Cursor c = DatabaseHelper.getInstance().query("SELECT ZUSATZ FROM firmen WHERE ID = ?", entity.getId());
        String info = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return info;
    }

    /** The persons linked to an exhibitor or a talk. */
    public List<ExhibitorPerson> getPersons(String refId) {
        return list(PERSON, PERSONS, refId);
    }

    public ExhibitorPerson getPerson(String id) {
        return first(PERSON, "SELECT * FROM personen WHERE ID = ?", id);
    }

    /** The themes of an exhibitor or a product. */
    public List<MerchandiseGroup> getCategories(String refId) {
        // refId is bound twice, once as an exhibitor in firmen_themen and once as a product in
        // produkte_themen_rel; UNION drops theme ids found by both.
        return list(GROUP, "SELECT * FROM themen WHERE ID IN (SELECT THEMA_ID FROM firmen_themen WHERE FIRMA_ID = ?"
                + " UNION SELECT thema_id FROM produkte_themen_rel WHERE produkt_id = ?) ORDER BY TITEL", refId, refId);
    }

    public MerchandiseGroup getMerchandiseGroup(String id) {
        return first(GROUP, "SELECT * FROM warengruppen WHERE ID = ?", id);
    }

    public List<MerchandiseGroup> getMerchandiseGroups(String refId) {
        return list(GROUP, "SELECT * FROM warengruppen WHERE ID IN (SELECT GRUPPE_ID FROM warengruppen_rel WHERE REF_ID = ?) ORDER BY TITEL", refId);
    }

    public List<MerchandiseGroup> getMerchandiseGroups(DetailsEntity item) {
        return getMerchandiseGroups(item.getId());
    }

    /** The groups of the exhibitor's sub-entries. */
    public List<MerchandiseGroup> getSubMerchandiseGroups(Exhibitor exhibitor) {
        // Only groups of the direct children; the exhibitor's own groups are not included, and a
        // group shared by several children appears once because of IN.
        return list(GROUP, "SELECT * FROM warengruppen WHERE ID IN (SELECT GRUPPE_ID FROM warengruppen_rel WHERE REF_ID IN"
                + " (SELECT ID FROM firmen WHERE PARENT_ID = ?)) ORDER BY TITEL", exhibitor.getId());
    }

    private static final RowReader<Brand> BRAND = new RowReader<Brand>() {
        public Brand read(Cursor c) {
            return new Brand(c);
        }
    };

    public List<Brand> getBrands(String exhibitorId) {
        return list(BRAND, "SELECT * FROM marken WHERE FIRMA_ID = ? ORDER BY TITEL", exhibitorId);
    }

    public Brand getBrand(String id) {
        return first(BRAND, "SELECT * FROM marken WHERE ID = ?", id);
    }

    private static final RowReader<Job> JOB = new RowReader<Job>() {
        public Job read(Cursor c) {
            return new Job(c);
        }
    };

    public List<Job> getJobs(String exhibitorId) {
        return list(JOB, "SELECT * FROM stellen WHERE FIRMA_ID = ? ORDER BY TITEL", exhibitorId);
    }

    public Job getJob(String id) {
        return first(JOB, "SELECT * FROM stellen WHERE ID = ?", id);
    }

    public Product getProduct(String id) {
        return first(new RowReader<Product>() {
            public Product read(Cursor c) {
                return new Product(c);
            }
        }, "SELECT * FROM produkte WHERE id = ?", id);
    }

    /**
     * The caller owns the returned cursor and closes it; the id column is renamed ID in the
     * result.
     */
    public Cursor getProductsCursor(String exhibitorId) {
        return DatabaseHelper.getInstance().query("SELECT id AS ID, TITEL FROM produkte WHERE firma_id = ?", exhibitorId);
    }

    /** The other products of a product's exhibitor. */
    public List<ListEntry> getRelatedEntries(DetailsEntity item) {
        // Products of item's exhibitor without item itself; the company id is bound in its string
        // form.
        return list(new RowReader<ListEntry>() {
            public ListEntry read(Cursor c) {
                return new Product(c);
            }
        }, "SELECT * FROM produkte WHERE firma_id = ? AND id <> ? ORDER BY TITEL", String.valueOf(item.getCompanyId()), item.getId());
    }

    /**
     * The caller owns the returned cursor and closes it.
     */
    public Cursor getPressCursor(String exhibitorId) {
        return DatabaseHelper.getInstance().query("SELECT ID, TITEL FROM presse WHERE FIRMA_ID = ?", exhibitorId);
    }

    public PressInfo getPressInfo(String id) {
        return first(new RowReader<PressInfo>() {
            public PressInfo read(Cursor c) {
                return new PressInfo(c);
            }
        }, "SELECT * FROM presse WHERE ID = ?", id);
    }

    public Session getSession(String id) {
        return first(SESSION, SESSIONS + "ID = ?", id);
    }

    public Session getSessionByKey(String key) {
        return first(SESSION, SESSIONS + "SCHLUESSEL = ?", key);
    }

    public List<Session> getSubSessions(String sessionId) {
        return list(SESSION, SESSIONS + "PARENT_ID = ? ORDER BY BEGINN", sessionId);
    }

    /** The talks an exhibitor holds or co-hosts. */
    public List<Session> getTalks(String exhibitorId) {
        // exhibitorId is bound twice: talks it holds through FIRMA_ID and talks it co-hosts
        // through vortraege_firmen, each talk listed once.
        return list(SESSION, SESSIONS + "FIRMA_ID = ? OR ID IN (SELECT VORTRAG_ID FROM vortraege_firmen WHERE FIRMA_ID = ?) ORDER BY BEGINN",
                exhibitorId, exhibitorId);
    }

    public List<Session> getSessionsForPerson(String personId) {
        return list(SESSION, SESSIONS + "ID IN (SELECT REF_ID FROM personen_rel WHERE PERSON_ID = ?) ORDER BY BEGINN", personId);
    }

    /** The address of an entry's first external resource, or null. */
    public String getExternalResource(String refId) {
        // Ordering by POSITION makes the first row the lowest position.
        Cursor c = DatabaseHelper.getInstance().query("SELECT URL FROM ressourcen WHERE REF_ID = ? ORDER BY POSITION", refId);
        String url = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return url;
    }

    /** The visitor's note on an entry, or null. */
    public String getNotes(DetailsEntity item) {
        return getNotes(item.getFavoriteType(), item.getId());
    }

    /**
     * A note is keyed by the pair of type and id, so one id under two types holds two notes.
     */
    public String getNotes(String type, String id) {
        Cursor c = DatabaseHelper.getInstance().query("SELECT TEXT FROM notizen WHERE TYP = ? AND ID = ?", type, id);
        String text = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return text;
    }

    /** Keeps the visitor's note on an entry; an empty note is removed. */
    public void setNotes(String type, String id, String text) {
        // Deleting first and then inserting replaces any earlier note for the pair; a null or
        // empty text stops after the delete, which removes the note.
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.delete("notizen", "TYP = ? AND ID = ?", new String[] { type, id });
        if (!TextUtils.isEmpty(text)) {
            ContentValues values = new ContentValues();
            values.put("TYP", type);
            values.put("ID", id);
            values.put("TEXT", text);
            db.insert("notizen", null, values);
        }
    }

    /** The stands of an exhibitor or a talk, with their halls. */
    public List<StandInfo> getStands(String refId) {
        // Columns are read by position in the SELECT's order: stand id, hall id, hall name. refId
        // matches either FIRMA_ID or VORTRAG_ID, sorted by hall name and then stand name.
        return list(new RowReader<StandInfo>() {
            public StandInfo read(Cursor c) {
                return new StandInfo(c.getString(0), c.getString(1), c.getString(2));
            }
        }, "SELECT s.ID, h.ID, h.NAME FROM staende s JOIN hallen h ON h.ID = s.HALLE_ID WHERE s.ID IN"
                + " (SELECT STAND_ID FROM stand_eintraege WHERE FIRMA_ID = ? OR VORTRAG_ID = ?) ORDER BY h.NAME, s.NAME", refId, refId);
    }

    /** The stand with its hall, or null for an unknown stand. */
    public StandInfo getStandInfo(String standId) {
        Cursor c = DatabaseHelper.getInstance().query(
                "SELECT s.ID, h.ID, h.NAME FROM staende s JOIN hallen h ON h.ID = s.HALLE_ID WHERE s.ID = ?", standId);
        // The finally closes the cursor even when building the StandInfo throws; with no row the
        // result is null.
        try {
            return c.moveToFirst() ? new StandInfo(c.getString(0), c.getString(1), c.getString(2)) : null;
        } finally {
            c.close();
        }
    }
}
