package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import static de.teldatix.android.eyeguidecf.guide2015.entitylist.ListHost.sql;
import static de.teldatix.android.eyeguidecf.guide2015.entitylist.ListHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.brand.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.ui.filter.FilterDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EntityListFragmentTest {

    @After
    public void tearDown() {
        // Closes the host after every test.
        ListHost.close();
    }

    @Before
    public void setUp() {
        ListHost.clearGuide();
        sql("INSERT INTO firmen (ID, NAME, HALLE, STAND, LAND) VALUES ('1', 'Beta Tools', '2', 'B10', 'France')",
                "INSERT INTO firmen (ID, NAME, HALLE, STAND, LAND) VALUES ('2', 'Acme', '3', 'A01', 'Germany')",
                "INSERT INTO firmen (ID, NAME, HALLE, STAND, LAND) VALUES ('3', '3D Print', '1', 'C05', 'Spain')",
                "INSERT INTO themen (ID, TITEL) VALUES ('t1', 'Printing')",
                "INSERT INTO firmen_themen (FIRMA_ID, THEMA_ID) VALUES ('3', 't1')");
    }

    /** The screen's toolbar menu, as the main screen shows it. */
    private Menu menu(EntityListFragment fragment) {
        // The menu is built by the main screen for this fragment; it is read again after a sort
        // change to see the new item title.
        return ListHost.main().getMenuFor(fragment);
    }

    @Test
    public void exhibitorsAreFilteredByTextAndCategorySortedAndOpened() throws Exception {
        EntityListFragment fragment = ListHost.show("egcf://exhibitor");
        ListView list = fragment.getListView();
        // Default order by name puts the digit-led name first.
        assertEquals(Arrays.asList("3D Print", "Acme", "Beta Tools"), titles(list, 3));
        assertEquals("Exhibitors", ((Toolbar) ListHost.main().findViewById(R.id.left_toolbar)).getTitle());

        fragment.getFilterEditText().setText("ta");
        // "ta" occurs in just one of the three names.
        assertEquals(Arrays.asList("Beta Tools"), titles(list, 1));
        fragment.getFilterEditText().setText("");
        titles(list, 3);

        // the preview offers the filter dialog; choosing a theme narrows the list, clearing the preview widens it again
        fragment.filterPreview.findViewById(R.id.filter_preview_label).performClick();
        FilterDialog dialog = (FilterDialog) ShadowDialog.getLatestDialog();
        // The first child of the dialog's content view is the choice list; position 0 is expected
        // to be the only theme, t1.
        ListView choices = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        choices.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("3D Print"), titles(list, 1));
        // The clear button shows once a filter is active.
        assertEquals(View.VISIBLE, fragment.filterPreview.findViewById(R.id.filter_preview_clear).getVisibility());
        fragment.filterPreview.findViewById(R.id.filter_preview_clear).performClick();
        titles(list, 3);

        // the sort menu switches to hall and booth, then to the country
        Menu menu = menu(fragment);
        // The sort item's title names the current mode, starting with sort_sorder.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sort_sorder), menu.findItem(R.id.fragment_entity_list_sort_menu).getTitle());
        menu.performIdentifierAction(R.id.fragment_entity_list_sort_menu, 0);
        // Hall order 1, 2, 3.
        assertEquals(Arrays.asList("3D Print", "Beta Tools", "Acme"), titles(list, 3));
        // A fresh menu is fetched to read the changed title.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sort_hall), menu(fragment).findItem(R.id.fragment_entity_list_sort_menu).getTitle());
        menu.performIdentifierAction(R.id.fragment_entity_list_sort_menu, 0);
        // Country order France, Germany, Spain.
        assertEquals(Arrays.asList("Beta Tools", "Acme", "3D Print"), titles(list, 3));

        assertFalse(menu.findItem(R.id.fragment_entity_list_edit_menu).isVisible());

        // Row 1 in country order is the firm with id 2, so its details open with id=2.
        list.performItemClick(null, 1, 0);
        assertEquals("egcf://exhibitor?id=2", ListHost.opened(ExhibitorDetailsFragment.class).getArguments().getString(BaseFragment.ARG_URI));
    }
}
