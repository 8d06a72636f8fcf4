/*
 * Checks how EditableListAdapter maps positions to sections, swaps entries on a move and assigns
 * item ids, using adapters over plain ListItem entries. Most tests build their adapter through one
 * helper. The move test first writes a lock row into the favoriten table through DatabaseHelper,
 * and only then builds its adapter.
 */
package de.teldatix.android.eyeguidecf.guide2015.reorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.teldatix.android.eyeguidecf.guide2015.adapter.ListItem;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditableListAdapterTest {

    /**
     * Builds count entries of type "firma" whose ids run "0" to count-1 and whose labels run "E0"
     * onward; sectionStarts is passed through unchanged and may be null.
     */
    private static EditableListAdapter adapter(int count, Integer[] sectionStarts) {
        ArrayList<ListEntry> entries = new ArrayList<ListEntry>();
        for (int i = 0; i < count; i++) {
            entries.add(new ListItem("firma", String.valueOf(i), "E" + i, null));
        }
        return new EditableListAdapter(null, entries, 0, null, sectionStarts);
    }

    @Test
    public void positionsMapToTheSectionTheyStartIn() {
        // With sections starting at 0, 5 and 9: position 4 lies before 5 and falls in section 0,
        // position 7 lies between 5 and 9 and falls in section 1, and position 12 lies after 9 and
        // falls in section 2.
        EditableListAdapter adapter = adapter(13, new Integer[]{0, 5, 9});
        assertEquals(0, adapter.getSectionForPosition(4));
        assertEquals(1, adapter.getSectionForPosition(7));
        assertEquals(2, adapter.getSectionForPosition(12));
        // With no section starts, position 2 is asserted to fall in section 0.
        assertEquals(0, adapter(3, null).getSectionForPosition(2));
    }

    @Test
    public void aMoveSwapsTwoEntriesWhoseIdsFollowThemUnlessOneIsLocked() {
        // The table is emptied first so rows left by other tests can't lock entries; the inserted
        // row locks the "firma" entry with id '3' (GESPERRT 1).
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM favoriten");
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO favoriten (TYP, ID, POSITION, GESPERRT) VALUES ('firma', '3', 3, 1)");
        EditableListAdapter adapter = adapter(4, null);
        // Moving 0 to 2 swaps those two entries, so E2 lands at 0 and E1 stays at 1; the item id
        // at 0 becomes 2, so the id travels with the entry, and position 4, past the last entry,
        // gives -1.
        assertTrue(adapter.moveItem(0, 2));
        assertEquals("E2", adapter.getItem(0).toString());
        assertEquals("E1", adapter.getItem(1).toString());
        assertEquals(2, adapter.getItemId(0));
        assertEquals(-1, adapter.getItemId(4));

        // Position 3 holds the entry with id "3", which the row above locks, so the move is
        // refused and position 1 still holds E1.
        assertFalse(adapter.moveItem(1, 3));
        assertEquals("E1", adapter.getItem(1).toString());
    }

    @Test
    public void entriesOfOneIdShareAnIdAndTheEntriesAfterThemKeepTheirs() {
        ArrayList<ListEntry> entries = new ArrayList<ListEntry>();
        for (String id : new String[]{"7", "7", "8"}) {
            entries.add(new ListItem("firma", id, "E" + id, null));
        }
        // Ids "7", "7", "8": the first two entries get equal item ids, while the third is asserted
        // to have item id 2, its position, not 8.
        EditableListAdapter adapter = new EditableListAdapter(null, entries, 0, null, null);
        assertEquals(adapter.getItemId(0), adapter.getItemId(1));
        assertEquals(2, adapter.getItemId(2));
    }
}
