/*
 * Checks the queries behind the detail screens against the Robolectric SQLite database: licenses
 * by group, co-exhibitors, an exhibitor's talks and hosts, and merchandise groups. Before each
 * test, GuideData.insert() loads shared rows. Each test then adds its own rows through the
 * DatabaseHelper's writable database, so every expected list mixes both sources. For example, the
 * license test expects two entries in a group it never inserts. DataRepository is used through its
 * shared INSTANCE rather than a per-test object.
 */
package de.teldatix.android.eyeguidecf.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import de.teldatix.android.eyeguidecf.GuideData;
import de.teldatix.android.eyeguidecf.guide2015.common.sorting.SortComparator;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.items.exhibitors.ParticipatingLoader;
import de.teldatix.android.eyeguidecf.guide2015.data.items.licenses.LicenseGroup;
import de.teldatix.android.eyeguidecf.guide2015.data.items.licenses.LicenseLoader;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ProductItem;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.TalkSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The guide's queries behind the detail screens. */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    private final DataRepository data = DataRepository.INSTANCE;

    @Before
    public void setUp() {
        // Runs before every test method, so each test body starts from these rows and adds only
        // what it needs.
        GuideData.insert();
    }

    @Test
    public void licensesComeByGroupInOrderSharingTheirGroup() {
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO lizenzgruppen VALUES ('g0', 'Birds', NULL)");
        // The VALUES lists give no column names, so their order must match the table's column
        // order; here that is license 'l3' of exhibitor 'f1' in the new group 'g0'.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO lizenzen VALUES ('l3', 'f1', 'g0', 'Tweety')");
        // Each result pair holds a license item and the LicenseGroup it belongs to, for exhibitor
        // 'f1'.
        List<Pair<ProductItem, LicenseGroup>> licenses = new LicenseLoader().load("f1");
        List<String> titles = new ArrayList<String>();
        for (Pair<ProductItem, LicenseGroup> license : licenses) {
            // Builds "group: item" strings, so one list comparison checks grouping and order
            // together.
            titles.add(license.second.getTitle() + ": " + license.first.getTitle());
        }
        // The inserted group's single entry comes first, then the two entries of the other group,
        // in title order within that group.
        assertEquals(Arrays.asList("Birds: Tweety", "Cartoons: Beep", "Cartoons: Coyote"), titles);
        // assertSame, not assertEquals: entries of one group must share a single LicenseGroup
        // object.
        assertSame(licenses.get(1).second, licenses.get(2).second);
    }

    @Test
    public void coExhibitorsLeaveOutTheMainExhibitorAndSortWithNumbersFirstOrLast() {
        // LINKED_ID 'f1' makes this firm, whose name starts with a digit, a co-exhibitor of 'f1'.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO firmen (ID, NAME, LINKED_ID) VALUES ('f3', '3M', 'f1')");
        // Both arguments are 'f1'; the test expects the main exhibitor to be left out of the
        // entries.
        List<ListEntry> entries = new ParticipatingLoader("f1", "f1").load(ListMode.LIST);
        // With the flag true, the name beginning with a digit sorts ahead of the letter-led names,
        // as the next assertion checks.
        Collections.sort(entries, new SortComparator(true));
        assertEquals("3M", entries.get(0).getTitle());
        assertEquals("Bolt", entries.get(1).getTitle());
    }

    @Test
    public void anExhibitorsTalksAreTheOnesItHoldsOrCoHosts() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // Links talk 'v2' to firm 'f2' in the talk-to-firm table, in (talk, firm) column order.
        db.execSQL("INSERT INTO vortraege_firmen VALUES ('v2', 'f2')");
        // getSession returns the Session subtype for the row; here the talk 'v1' must come back as
        // a TalkSession.
        assertTrue(data.getSession("v1") instanceof TalkSession);
        List<Session> talks = data.getTalks("f2");
        // After the link is added, exactly one talk is expected for 'f2'.
        assertEquals(1, talks.size());
        assertEquals("Falling", talks.get(0).getTitle());
        assertEquals("Bolt", data.getHosts("v2").get(0).getTitle());
    }

    @Test
    public void aMerchandiseGroupLeadsToTheEntryOfTheExhibitorOrItsSubEntryInIt() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // PARENT_ID makes 'f1a' a sub-entry of 'f1'.
        db.execSQL("INSERT INTO firmen (ID, NAME, PARENT_ID) VALUES ('f1a', 'Acme Tools', 'f1')");
        db.execSQL("INSERT INTO warengruppen VALUES ('w1', NULL, 'Hammers'), ('w2', NULL, 'Saws')");
        // 'w1' is linked only to the sub-entry and 'w2' only to the main entry, so the two lookups
        // below must resolve differently.
        db.execSQL("INSERT INTO warengruppen_rel VALUES ('f1a', 'w1'), ('f1', 'w2')");
        // When only the sub-entry carries the group, findExhibitorId returns the sub-entry's id
        // instead of the one passed in.
        assertEquals("f1a", data.findExhibitorId("f1", "w1"));
        assertEquals("f1", data.findExhibitorId("f1", "w2"));
        // The group reached through the sub-entry is expected first among the main exhibitor's sub
        // merchandise groups.
        assertEquals("Hammers", data.getSubMerchandiseGroups(data.getExhibitor("f1")).get(0).getTitle());
    }
}
