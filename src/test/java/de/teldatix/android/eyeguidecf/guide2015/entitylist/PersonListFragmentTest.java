/*
 * Opens the person list and the downloads list through ListHost and checks what they show. The
 * tests cover how the person list is narrowed by the filter panel, the tablet layout with its
 * filter drawer, and how a tap on a download starts a view of its file once storage permission is
 * granted. setUp empties the guide tables, and tearDown ends the screen.
 */
package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import static de.teldatix.android.eyeguidecf.guide2015.entitylist.ListHost.sql;
import static de.teldatix.android.eyeguidecf.guide2015.entitylist.ListHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.brand.PersonListFragment;
import de.teldatix.android.eyeguidecf.faf16.R;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PersonListFragmentTest {

    @After
    public void tearDown() {
        ListHost.close();
    }

    @Before
    public void setUp() {
        ListHost.clearGuide();
    }

    @Test
    public void theFilterPanelNarrowsThePersonsToItsCategory() throws Exception {
        // Two persons in Speaker and one in Press, so choosing Speaker should leave two.
        sql("INSERT INTO personen (ID, NAME, FIRMA, KATEGORIE) VALUES ('1', 'Ann Bell', 'Acme', 'Speaker')",
                "INSERT INTO personen (ID, NAME, FIRMA, KATEGORIE) VALUES ('2', 'Carl Dunn', 'Bolt', 'Press')",
                "INSERT INTO personen (ID, NAME, FIRMA, KATEGORIE) VALUES ('3', 'Eve Fox', 'Acme', 'Speaker')");
        PersonListFragment fragment = ListHost.show("egcf://person");
        // Finds the list by its id in the fragment's view.
        ListView list = (ListView) fragment.getView().findViewById(R.id.fragment_entity_list_listview);
        assertEquals(Arrays.asList("Ann Bell", "Carl Dunn", "Eve Fox"), titles(list, 3));
        assertEquals("Persons", ((Toolbar) ListHost.main().findViewById(R.id.left_toolbar)).getTitle());

        // the filter names give the menu its panel item; the panel's choice of a filter name narrows the list
        assertEquals(R.menu.menu_mm_filter, fragment.getMenuLayout());
        ListView panel = (ListView) fragment.getView().findViewById(R.id.filter_view);
        // The panel's row 1 is expected to narrow the list to the two Speaker persons.
        panel.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Ann Bell", "Eve Fox"), titles(list, 2));
        // Row 0 is expected to show all persons again; titles waits until the list holds three
        // entries.
        panel.performItemClick(null, 0, 0);
        titles(list, 3);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletThePersonListOpensInTheLeftPaneWithItsFilterDrawer() {
        PersonListFragment fragment = ListHost.show("egcf://person");
        assertTrue(ListHost.main().isMasterDetail());
        assertNotNull(fragment.getView().findViewById(R.id.mm_filter));
    }

    @Test
    public void aDownloadOpensItsFileOnceStorageMayBeUsed() throws Exception {
        sql("INSERT INTO downloads (ID, TITEL, DATEI) VALUES ('d1', 'Floor plan', 'plan.pdf')");
        // An empty file with the name from the DATEI column; mkdirs comes first because the
        // download directory may not exist yet.
        File file = new File(FileStorage.INSTANCE.getDownloadDirectory(false), "plan.pdf");
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Granted before the screen opens, so the tap opens the file and does not ask for
        // permission.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EntityListFragment fragment = ListHost.show("egcf://downloads");
        assertEquals(Arrays.asList("Floor plan"), titles(fragment.getListView(), 1));

        fragment.getListView().performItemClick(null, 0, 0);
        Intent view = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is handed over as a content URI under the app's file provider, not as a file
        // path.
        assertEquals("content://de.teldatix.android.eyeguidecf.faf16.files/downloads/plan.pdf", view.getData().toString());
    }
}
