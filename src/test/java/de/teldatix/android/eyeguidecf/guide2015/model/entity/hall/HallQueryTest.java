/*
 * Tests the hall and stand queries against the halls, stands, companies and talks that
 * HallData.insert stores. They find halls by id, by group and by stand, and count POI objects on
 * one hall or on all of them. They also turn tapped stand names into stand entries, find the
 * companies and talks on given stands, and read stand info from DataRepository. ids turns each
 * result into a string of its entry ids for comparison.
 */
package de.teldatix.android.eyeguidecf.guide2015.model.entity.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.teldatix.android.eyeguidecf.HallData;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.data.model.StandInfo;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.company.CompanyQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.SessionQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HallQueryTest {

    @Before
    public void setUp() {
        HallData.insert();
    }

    /**
     * Lists the ids in result order, so entries A and B give "[A, B]".
     */
    private static String ids(List<ListEntry> entries) {
        List<String> ids = new ArrayList<String>();
        for (ListEntry entry : entries) {
            ids.add(entry.getId());
        }
        return ids.toString();
    }

    @Test
    public void hallsAreFoundByIdGroupAndStand() {
        Hall hall = (Hall) new HallQuery().queryById(ListMode.LIST, "B");
        assertEquals("Halle B", hall.getName());
        assertEquals(512, hall.getWidth());
        // An unknown id gives null and does not throw.
        assertNull(new HallQuery().queryById(ListMode.LIST, "C"));
        // With null as the first argument, the halls are selected by group g1 alone.
        assertEquals("[A, B]", ids(new HallQuery(null, "g1").query(ListMode.LIST)));
        assertEquals("[B]", ids(new HallsByStandQuery("B1").query(ListMode.LIST)));
    }

    @Test
    public void poiObjectsAreCountedOnAHallOrOnAllHalls() {
        // The type "wc" is counted on hall A, then with a null hall over all halls.
        assertEquals(1, new StandQuery("A", "wc").count());
        assertEquals(2, new StandQuery(null, "wc").count());
        // Without a type, the query lists all of hall A's stands, the WC1 object included.
        assertEquals("[A1, A2, A3, WC1]", ids(new StandQuery("A").query(ListMode.LIST)));
    }

    @Test
    public void tappedStandsGiveTheirEntriesAndTheCompaniesAndTalksOnThem() {
        // Four tapped names give three entries; "WC A" is not among them.
        List<ListEntry> entries = new StandEntryQuery(Arrays.asList("A.1", "A.3", "WC A", "B.1")).query(ListMode.LIST);
        assertEquals("[A1, A3, B1]", ids(entries));
        // Index 1 is stand A3, per the ids above.
        assertEquals("https://fair.example/info", ((StandEntry) entries.get(1)).getUrl());

        String[] stands = {"A1", "A2", "B1"};
        assertEquals("[f1, f2]", ids(new CompanyQuery(null, stands, null).query(ListMode.LIST)));
        assertEquals("[v1, v2]", ids(new SessionQuery(stands, null).query(ListMode.LIST)));
        // Only talk v2 is on stand B1.
        assertEquals("[v2]", ids(new SessionQuery(new String[]{"B1"}, null).query(ListMode.LIST)));

        StandInfo info = DataRepository.INSTANCE.getStandInfo("B1");
        assertEquals("B", info.getHallId());
        assertEquals("Halle B", info.getHallName());
        // An unknown stand gives null.
        assertNull(DataRepository.INSTANCE.getStandInfo("X9"));
    }
}
