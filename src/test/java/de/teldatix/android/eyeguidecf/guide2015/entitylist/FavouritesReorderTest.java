/*
 * Opens the favourites lists the way the app does, switches them into edit mode through the menu,
 * drags rows with made-up touch events, and checks two things: the POSITION order stored in the
 * favoriten table and the titles the list shows. Every test first calls edit, which lays the list
 * out so that drag can find rows by child index. The test then reads the stored order straight
 * from the database. setUp stores Acme, Keynote and Beta at positions 0 to 2, with Beta locked.
 * tearDown ends the screen so that its loading does not reach the next test.
 */
package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import static de.teldatix.android.eyeguidecf.guide2015.entitylist.ListHost.sql;
import static de.teldatix.android.eyeguidecf.guide2015.entitylist.ListHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesReorderTest {

    /**
     * Set by edit and used by drag and the tests; they stay null until edit has run.
     */
    private EntityListFragment fragment;
    private ListView list;
    private Menu menu;

    @After
    public void tearDown() {
        ListHost.close();
    }

    @Before
    public void setUp() throws Exception {
        // Empties every guide table, so only the rows below exist; Beta's favourite has GESPERRT
        // 1, which the locked test relies on.
        ListHost.clearGuide();
        sql("INSERT INTO firmen (ID, NAME) VALUES ('1', 'Acme')", "INSERT INTO firmen (ID, NAME) VALUES ('2', 'Beta')",
                "INSERT INTO vortraege (ID, TITEL, BEGINN) VALUES ('7', 'Keynote', 0)",
                "INSERT INTO favoriten (TYP, ID, POSITION, GESPERRT) VALUES ('firma', '1', 0, 0)",
                "INSERT INTO favoriten (TYP, ID, POSITION, GESPERRT) VALUES ('vortrag', '7', 1, 0)",
                "INSERT INTO favoriten (TYP, ID, POSITION, GESPERRT) VALUES ('firma', '2', 2, 1)");
    }

    /** Opens the favourites' list of the link, which shows the titles, to reorder. */
    private void edit(String link, String... titles) throws Exception {
        // The rows must be inserted before this, since the screen loads them when it opens.
        fragment = ListHost.show(link);
        list = fragment.getListView();
        // Waits until the adapter holds as many entries as titles were given, then compares them
        // in order.
        assertEquals(Arrays.asList(titles), titles(list, titles.length));
        menu = ListHost.main().getMenuFor(fragment);
        assertTrue(menu.findItem(R.id.fragment_entity_list_edit_menu).isVisible());
        // Toggles edit mode; the same call a second time ends it again.
        menu.performIdentifierAction(R.id.fragment_entity_list_edit_menu, 0);
        // Robolectric does not lay views out by itself, so without measure and layout the list has
        // no child rows with real tops and drag could not find its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Drags the row at one position onto the row at another. */
    private void drag(int from, int to) {
        // A child index equals an adapter position here only because the list is not scrolled.
        View row = list.getChildAt(from);
        // A y offset in the dragged row's coordinates, one pixel inside the target row's top; with
        // rows 100 px high, drag(0, 1) gives 100 + 1 - 0 = 101.
        float target = list.getChildAt(to).getTop() + 1 - row.getTop();
        long time = SystemClock.uptimeMillis();
        // Down, move and up share one down time and one x, so the three events form a single
        // vertical drag.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 5, target, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 5, target, 0));
    }

    /**
     * Reads the persisted order and not the list's, so it shows what a new load of the list would
     * get.
     */
    private static List<String> storedOrder() {
        List<String> ids = new ArrayList<String>();
        Cursor c = DatabaseHelper.getInstance().query("SELECT ID FROM favoriten ORDER BY POSITION");
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        return ids;
    }

    @Test
    public void aDraggedFavouriteKeepsItsNewPlace() throws Exception {
        edit("egcf://fav", "Acme", "Keynote", "Beta");
        // Dropping Acme onto Keynote swaps them, so the talk's ID 7 comes first.
        drag(0, 1);
        assertEquals(Arrays.asList("7", "1", "2"), storedOrder());
        // storing the order ends the edit and shows the list in its new order
        TestSupport.await(() -> !fragment.inEditMode);
        assertEquals(Arrays.asList("Keynote", "Acme", "Beta"), titles(list, 3));
    }

    @Test
    public void aLockedFavouriteDoesNotMove() throws Exception {
        edit("egcf://fav", "Acme", "Keynote", "Beta");
        // Keynote is dropped onto the locked Beta; nothing is stored, and edit mode stays on,
        // which is why the menu action has to end it below.
        drag(1, 2);
        assertEquals(Arrays.asList("1", "7", "2"), storedOrder());
        assertTrue(fragment.inEditMode);
        assertEquals(Arrays.asList("Acme", "Keynote", "Beta"), titles(list, 3));
        menu.performIdentifierAction(R.id.fragment_entity_list_edit_menu, 0);
        assertFalse(fragment.inEditMode);
    }

    @Test
    public void aReorderedPartTakesThePlacesItHeld() throws Exception {
        // Unlocks Beta so that both companies may move.
        sql("UPDATE favoriten SET GESPERRT = 0");
        // The companies-only list leaves out the talk.
        edit("egcf://favoriteslist?type=companies", "Acme", "Beta");
        drag(0, 1);
        // The companies held positions 0 and 2 and keep those two places between them: Beta takes
        // 0, Acme takes 2, and the talk stays at 1.
        assertEquals(Arrays.asList("2", "7", "1"), storedOrder());
    }
}
