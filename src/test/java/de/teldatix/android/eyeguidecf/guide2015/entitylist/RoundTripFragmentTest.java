/*
 * Tests the favourites screen that plans a round trip and adds calendar events. setUp builds an
 * overview hall and hall h1 with three company stands on one corridor, each with its waypoint, and
 * saves the companies as favourites. The first test turns on the round_trip setting, picks a start
 * and checks the stored legs, the total distance and the hall plan it opens. The second test
 * checks the add button, and it checks that calendar events show, open and filter among the
 * favourite talks.
 */
package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import static de.teldatix.android.eyeguidecf.guide2015.entitylist.ListHost.sql;
import static de.teldatix.android.eyeguidecf.guide2015.entitylist.ListHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import de.teldatix.android.eyeguidecf.GuideData;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.browser.HallPlanFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.control.GuideManager;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.calculation.RoundTrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RoundTripFragmentTest {

    @After
    public void tearDown() {
        ListHost.close();
    }

    @Before
    public void setUp() {
        ListHost.clearGuide();
        // The hall, stand and path tables are emptied here because clearGuide leaves them alone;
        // hall '0' is the overview, marked by UEBERSICHT 1.
        sql("DELETE FROM hallen", "DELETE FROM staende", "DELETE FROM stand_eintraege", "DELETE FROM wegpunkte", "DELETE FROM wege",
                "INSERT INTO hallen (ID, NAME, BREITE, HOEHE, ROTATION, UEBERSICHT) VALUES ('0', 'Overview', 100, 100, 0, 1)",
                "INSERT INTO hallen (ID, NAME, BREITE, HOEHE, ROTATION, UEBERSICHT) VALUES ('h1', 'Hall 1', 100, 100, 0, 0)");
        // three stands on a corridor: A at 0 m, B at 10 m, C at 25 m
        String[][] stands = {{"1", "Acme", "0"}, {"2", "Beta", "10"}, {"3", "Cora", "25"}};
        // Each row gives the company id, its name and its X position; Beta gives company 2, stand
        // s2, waypoint n2 at X 10 and favourite position 2.
        for (String[] s : stands) {
            sql("INSERT INTO firmen (ID, NAME) VALUES ('" + s[0] + "', '" + s[1] + "')",
                    "INSERT INTO staende (ID, NAME, HALLE_ID) VALUES ('s" + s[0] + "', 'S" + s[0] + "', 'h1')",
                    "INSERT INTO stand_eintraege (STAND_ID, FIRMA_ID) VALUES ('s" + s[0] + "', '" + s[0] + "')",
                    "INSERT INTO wegpunkte (ID, NAME, HALLE_ID, TYP, X, Y, STAND_ID) VALUES ('n" + s[0] + "', 'S" + s[0] + "', 'h1', 0, " + s[2] + ", 0, 's" + s[0] + "')",
                    "INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('firma', '" + s[0] + "', " + s[0] + ")");
        }
        // Paths n1-n2 and n2-n3, so Acme to Cora runs 10 + 15 = 25 through Beta.
        sql("INSERT INTO wege (VON, NACH, LAENGE) VALUES ('n1', 'n2', 10)", "INSERT INTO wege (VON, NACH, LAENGE) VALUES ('n2', 'n3', 15)");
    }

    @Test
    public void aRoundTripFromTheChosenStartIsStoredAndOpenedOnTheHallPlan() throws Exception {
        // Set before the screen opens, so the screen offers the round-trip button.
        TestSupport.configure("round_trip", "true");
        RoundTripFragment fragment = ListHost.show("egcf://favoriteslist?type=companies");
        titles(fragment.getListView(), 3);
        // The button shows only after the list has loaded, so the test waits for it.
        TestSupport.await(() -> fragment.roundTripButton.getVisibility() == View.VISIBLE);
        fragment.roundTripButton.performClick();

        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker offers each of the three favourites as a start; item 1 is Beta, from which
        // the legs below begin.
        assertEquals(3, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(1);
        HallPlanFragment plan = ListHost.opened(HallPlanFragment.class);

        List<String> legs = new ArrayList<String>();
        for (RoundTrip leg : GuideManager.getInstance().getRoundTrip()) {
            legs.add(leg.getStart().getTitle() + ">" + leg.getEnd().getTitle());
        }
        // From Beta at 10, Acme at 0 (10) then Cora at 25 (25) is 35, while Cora first then Acme
        // is 15 + 25 = 40.
        assertEquals(Arrays.asList("Beta>Acme", "Acme>Cora"), legs);
        assertEquals(35, GuideManager.toMeters(GuideManager.getInstance().getTotalDistance()));
        // The plan opens on hall h1 with the title Round trip.
        assertEquals("egcf://map?id=h1&title=Round%20trip", plan.getArguments().getString(BaseFragment.ARG_URI));
    }

    @Test
    public void theAddButtonMakesACalendarEventOnceThePermissionIsGranted() throws Exception {
        // The test relies on this calendar having id 1 and an event whose title ends in " Lunch"
        // and whose event id is 7.
        GuideData.addCalendar();
        // Granted before the screen opens, so its events can be read into the list.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        sql("INSERT INTO vortraege (ID, TITEL, BEGINN) VALUES ('7', 'Keynote', 0)", "INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('vortrag', '7', 9)");
        RoundTripFragment fragment = ListHost.show("egcf://favoriteslist?type=lectures");
        fragment.getView().findViewById(R.id.button_add_private_event).performClick();

        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(1L, intent.getLongExtra(CalendarContract.Events.CALENDAR_ID, -1));
        // the calendar's events show among the favourite talks and open in the calendar app
        assertTrue(titles(fragment.getListView(), 2).get(1).endsWith(" Lunch"));
        // Row 1 is the calendar event, which opens as an event URI in the calendar provider.
        fragment.getListView().performItemClick(null, 1, 1);
        assertEquals("content://com.android.calendar/events/7", shadowOf(fragment.getActivity()).getNextStartedActivity().getDataString());
        // the typed text narrows the talks and the events alike
        fragment.getFilterEditText().setText("key");
        assertEquals(Arrays.asList("Keynote"), titles(fragment.getListView(), 1));
    }
}
