/*
 * Drives the shared GuideManager through route planning, step-by-step navigation and map
 * highlights on the hall data loaded by HallData.insert(). A recording Listener turns callbacks
 * into strings in `events`, so tests check both the manager's state and the exact order of
 * notifications. Because the manager is a singleton, setUp first stops navigation and clears the
 * location, and only then registers the listener and empties the log. tearDown unregisters it. A
 * route takes two phases: setLocationByStand and setRouteTarget store the request, then
 * calculateRoute builds it and fires onRouteRequested.
 */
package de.teldatix.android.eyeguidecf.guide2015.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.teldatix.android.eyeguidecf.HallData;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.company.CompanyQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.MapObject;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RoundTrip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideManagerTest {

    private final GuideManager guide = GuideManager.getInstance();
    /**
     * Callbacks in firing order, compared as a whole through toString().
     */
    private final List<String> events = new ArrayList<String>();
    private final GuideManager.Listener listener = new GuideManager.Listener() {
        @Override
        public void onHighlightChanged(GuideManager.HighlightMode mode) {
            events.add("highlight " + mode);
        }

        // Not recorded, so no asserted event list contains availability changes.
        @Override
        public void onHighlightAvailabilityChanged(GuideManager.HighlightMode mode) {
        }

        @Override
        public void onRouteChanged() {
            events.add("route changed");
        }

        @Override
        public void onRouteRequested() {
            // Records isNavigating() at the time of the callback: "route true" means navigation
            // was already on when listeners were told, "route false" means no route was built.
            events.add("route " + guide.isNavigating());
        }

        @Override
        public void onCurrentLocationChanged(GuideManager.CurrentLocation location) {
            // Logs the node id of the new position, one entry for each step taken.
            events.add("at " + location.getPosition().getId());
        }
    };

    @Before
    public void setUp() {
        HallData.insert();
        // Resets state a previous test may have left in the singleton, before this test's listener
        // is attached.
        guide.stopNavigation();
        guide.clearLocation();
        guide.addListener(listener);
        // Emptied last, so the log holds only events caused by the test body.
        events.clear();
    }

    @After
    public void tearDown() {
        guide.removeListener(listener);
    }

    /**
     * Reduces a route to its node ids for a compact string comparison.
     */
    private static List<String> nodes(List<RoundTrip> route) {
        List<String> ids = new ArrayList<String>();
        for (RoundTrip item : route) {
            ids.add(item.getNode().getId());
        }
        return ids;
    }

    @Test
    public void theRouteToAStandOnAnotherHallIsTheShortestWayAndItsStepsAreWalked() {
        guide.setLocationByStand("A1");
        // The destination entity is the first LIST result of a CompanyQuery for stand "B1".
        guide.setRouteTarget("B1", new CompanyQuery(null, new String[]{"B1"}, null).query(ListMode.LIST).get(0));
        // With a location and a target set but nothing calculated yet, the route counts as
        // pending.
        assertTrue(guide.hasPendingRoute());

        guide.calculateRoute();

        assertEquals("[route true]", events.toString());
        // Six route items from the start stand's node to the target stand's node.
        assertEquals("[nA1, nC, nA2, nDA, nDB, nB1]", nodes(guide.getRouteItems()).toString());
        // getTotalDistance is in the manager's own unit; toMeters converts it to the 77 metres
        // compared here.
        assertEquals(77, GuideManager.toMeters(guide.getTotalDistance()));
        // Five steps for six items: one step per move between consecutive route items.
        assertEquals(5, guide.getStepCount());
        assertEquals("Bolt", guide.getDestination().getName());
        assertEquals("A.1", guide.getStart().getName());
        assertFalse(guide.hasPendingRoute());
        // Index 3 is nDA, followed by nDB, and counts as a building transition; index 2 (nA2) does
        // not.
        assertTrue(guide.isBuildingTransition(3));
        assertFalse(guide.isBuildingTransition(2));

        guide.nextStep();
        guide.nextStep();
        guide.previousStep();
        // Each step, forwards or back, fires onCurrentLocationChanged, so two nextStep calls and
        // one previousStep log nC, nA2, nC after the route event.
        assertEquals("[route true, at nC, at nA2, at nC]", events.toString());
        // Two steps forward and one back leave the index at 1.
        assertEquals(1, guide.getCurrentStepIndex());
        assertEquals("A", guide.getCurrentLocation().getHall().getId());
        // The same route item gets a different x per map id: 250 on map "A", 62 on map "0".
        assertEquals(250f, guide.getMapPoint(guide.getRouteItem(1), "A").x, 0);
        assertEquals(62f, guide.getMapPoint(guide.getRouteItem(1), "0").x, 0);
        // Past the last index (5), getRouteItem returns null instead of throwing.
        assertNull(guide.getRouteItem(6));

        guide.stopNavigation();
        assertFalse(guide.isNavigating());
        // stopNavigation also drops the destination.
        assertNull(guide.getDestination());
    }

    @Test
    public void aStandWithoutWayToItGivesNoRoute() {
        // Deletes the wege rows with VON 'nDA', a node the route above passes through; the test
        // expects B1 to be unreachable from A1 afterwards.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM wege WHERE VON = 'nDA'");
        guide.setLocationByStand("A1");
        // A null entity sets the target by stand alone.
        guide.setRouteTarget("B1", null);
        guide.calculateRoute();

        // onRouteRequested still fires, with navigation off and an empty route.
        assertEquals("[route false]", events.toString());
        assertFalse(guide.isNavigating());
        assertTrue(guide.getRouteItems().isEmpty());
    }

    @Test
    public void aRouteRequestedWithoutLocationWaitsForTheStartStand() {
        // A start location is requested before one is known, so the manager waits for a start
        // stand.
        guide.requestStartLocation();
        guide.setRouteTarget("A2", null);
        assertTrue(guide.isAwaitingStartLocation());
        // The destination already resolves, but with no start the route is not pending.
        assertFalse(guide.hasPendingRoute());
        assertEquals("A.2", guide.getDestination().getName());

        guide.setLocationByStand("B1");
        // Once a location is set, calculateRoute builds the route that was waiting.
        guide.calculateRoute();

        assertFalse(guide.isAwaitingStartLocation());
        // Runs from B1 through nDB and nDA to A2, the reverse direction of part of the first
        // test's route.
        assertEquals("[nB1, nDB, nDA, nA2]", nodes(guide.getRouteItems()).toString());
        assertTrue(guide.getCurrentLocation().isOnHall(guide.getCurrentLocation().getHall()));
        assertEquals("B", guide.getCurrentLocation().getHall().getId());

        // cancelRouteRequest clears the destination as well.
        guide.cancelRouteRequest();
        assertNull(guide.getDestination());
    }

    @Test
    public void highlightsFindTheStandsOfAStandATopicAndTheFavourites() {
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO produkte (id, firma_id, TITEL) VALUES ('p1', 'f1', 'Anvil')");
        // Links product 'p1' of firm 'f1' to topic 't1'; the THEME highlight below is expected to
        // find stand A1 through it.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO produkte_themen_rel VALUES ('p1', 't1')");

        guide.setHighlight(GuideManager.HighlightMode.STAND, "B1");
        HighlightEntry stand = guide.getHighlight(GuideManager.HighlightMode.STAND);
        assertEquals("B1", stand.getValue());
        // TYPE_OBJECTS means the highlight resolves to map objects.
        assertEquals(HighlightEntry.TYPE_OBJECTS, stand.getType());
        assertTrue(stand.containsHall("B"));
        // Map id "A" gives null, not an empty set, while map "0" still lists the stand's object.
        assertNull(stand.getMapObjects("A"));
        assertEquals("B.1", stand.getMapObjects("0").iterator().next().getName());

        guide.setHighlight(GuideManager.HighlightMode.THEME, "t1");
        assertEquals("A1", guide.getHighlight(GuideManager.HighlightMode.THEME).getMapObjects("A").iterator().next().getId());
        // Each setHighlight call fires one onHighlightChanged.
        assertEquals("[highlight STAND, highlight THEME]", events.toString());

        assertFalse(guide.hasHighlight(GuideManager.HighlightMode.FAVOURITES));
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('vortrag', 'v1', 0)");
        // The favourites highlight reflects the favoriten table without any setHighlight call:
        // inserting talk 'v1' turns it on.
        assertTrue(guide.hasHighlight(GuideManager.HighlightMode.FAVOURITES));
        List<String> favourites = new ArrayList<String>();
        for (MapObject object : guide.getHighlight(GuideManager.HighlightMode.FAVOURITES).getMapObjects("0")) {
            favourites.add(object.getId());
        }
        // The favourited talk is shown on map "0" at the object with id A2.
        assertEquals("[A2]", favourites.toString());
        // NONE yields no highlight entry.
        assertNull(guide.getHighlight(GuideManager.HighlightMode.NONE));
    }
}
