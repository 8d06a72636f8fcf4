/*
 * Tests of the hall plan screen, run either in a bare Host activity or in the main activity opened
 * with GuideData.start and show. Host records each URI the plan asks to open, so link targets can
 * be checked without navigating. The GuideManager singleton carries navigation, location and
 * highlights across tests, so setUp resets them and tearDown detaches the plan from it. drag maps
 * hall coordinates through the plan's image matrix to view coordinates before sending touches.
 * drawn renders the plan onto a canvas whose shadow records what was drawn.
 */
package de.teldatix.android.eyeguidecf.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.GuideData;
import de.teldatix.android.eyeguidecf.HallData;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.brand.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.brand.TalkDetailFragment;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo;
import de.teldatix.android.eyeguidecf.data.model.NavigationTarget;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.control.GuideManager;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.EntityListFragment;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.poi.PoiType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The hall plan in a bare host that records what it is asked to open, and in the main screen started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HallPlanFragmentTest {

    /**
     * Host is a minimal controller for the plan. It keeps requested URIs in opened, shows fragment
     * titles as its own title and offers no menu. It names every controller "Map", never reports a
     * compact layout and ignores navigation targets.
     */
    public static class Host extends FragmentActivity implements BaseFragment.Controller {
        final List<Uri> opened = new ArrayList<Uri>();

        @Override
        public void openUri(Uri uri) {
            opened.add(uri);
        }

        @Override
        public void setFragmentTitle(BaseFragment fragment, String title) {
            setTitle(title);
        }

        @Override
        public Menu getMenuFor(BaseFragment fragment) {
            return null;
        }

        @Override
        public String getControllerTitle(ControllerInfo.ControllerType type) {
            return "Map";
        }

        @Override
        public boolean isCompactLayout() {
            return false;
        }

        @Override
        public void showNavigationTarget(NavigationTarget target) {
        }

        @Override
        public void hideNavigationTarget(NavigationTarget target) {
        }
    }

    /**
     * One shared instance for all tests, so its state from an earlier test is still there unless
     * reset.
     */
    private final GuideManager guide = GuideManager.getInstance();
    private Host host;
    private HallPlanFragment plan;

    @Before
    public void setUp() {
        HallData.insert();
        // Clears navigation, the current location and every highlighted POI type left by an
        // earlier test, so each test starts from a plan with none of them.
        guide.stopNavigation();
        guide.clearLocation();
        for (PoiType type : guide.getHighlightedPoiTypes()) {
            guide.unhighlightPoiType(type);
        }
    }

    @After
    public void tearDown() {
        // The plan listens to the shared guide; removing it stops this test's fragment from
        // receiving the next test's guide events.
        guide.removeListener(plan);
    }

    private void open(String uri) {
        host = Robolectric.setupActivity(Host.class);
        plan = new HallPlanFragment();
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARG_URI, uri);
        plan.setArguments(args);
        // commitNow adds the fragment synchronously, so plan.getView() exists when open returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, plan).commitNow();
    }

    @Test
    public void theHallOfAStandOpensWithItsPoisAndOtherHallsAndATappedStandShowsItsCompany() {
        // A stand link opens the hall holding stand A2, so the title is Halle A.
        open("egcf://map?stand_id=A2");

        assertEquals("Halle A", host.getTitle());
        ListView pois = (ListView) plan.getView().findViewById(R.id.poi_list);
        // The POI list's first row names the type and its count in this hall.
        assertEquals("Toilets (1)", ((TextView) pois.getAdapter().getView(0, null, pois)).getText().toString());
        ListView layers = (ListView) plan.getView().findViewById(R.id.layer_list);
        assertEquals(1, layers.getAdapter().getCount());
        // The layer list offers only the other halls, here just Halle B.
        assertEquals("Halle B", ((TextView) layers.getAdapter().getView(0, null, layers)).getText().toString());
        assertTrue(guide.getHighlight(GuideManager.HighlightMode.STAND).containsHall("A"));

        // Tapping the Toilets row highlights the POI type with id wc.
        pois.getAdapter().getView(0, null, pois).performClick();
        assertEquals("wc", guide.getHighlightedPoiTypes().iterator().next().getId());

        ShadowLooper.idleMainLooper();
        // Equal start and end points make this a tap at hall point (100, 100), which shows the
        // company of the stand there.
        drag(plan, 100, 100, 100, 100);
        TextView name = (TextView) plan.getView().findViewById(R.id.list_item_company_name);
        assertEquals("Acme", name.getText().toString());
        ((View) name.getParent()).performClick();
        // The row's parent is the clickable entry; it asks the host to open exhibitor f1.
        assertEquals("egcf://exhibitor?id=f1", host.opened.get(0).toString());
    }

    @Test
    public void theOverviewsToiletsOfOtherHallsKeepTheirIconWhenOneOfItsOwnComesFirst() {
        // Adds a toilet stand, WC0 of type wc, on the overview hall 0 at (200, 200).
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO staende VALUES ('WC0', 'WC 0', '0', 50, 'wc', 200, 200, 40, 40, NULL, NULL, 0, NULL)");
        show(GuideData.start(), "egcf://map?id=0");
        ListView pois = (ListView) plan.getView().findViewById(R.id.poi_list);
        pois.getAdapter().getView(0, null, pois).performClick();
        ShadowLooper.idleMainLooper();
        // only the overview's own toilet is drawn with the marker; the others have no icon in the guide
        assertEquals(2, drawn(plan).getDescription().split("map_poi_marker", -1).length);
    }

    @Test
    public void aRouteIsDrawnAndItsStepsReadTurnByTurn() {
        open("egcf://map?id=A");
        guide.setLocationByStand("A1");
        guide.setRouteTarget("B1", null);
        // Starts a route from A1 to B1. The navigation title is checked after each step.
        guide.calculateRoute();

        TextView steps = (TextView) plan.getView().findViewById(R.id.fragment_hall_plan_navigation_title);
        // The first step shows the start stand, the rough distance and the walking time.
        assertEquals("Start: A.1\nDistance: ~77 meters\n2 minutes", steps.getText().toString());
        guide.nextStep();
        // Each nextStep moves the text to the next of the 5 steps, shown as n/5, with the goal on
        // the first line.
        assertEquals("Goal: B.1\n2/5: Keep right in 16 meters", steps.getText().toString());
        guide.nextStep();
        assertEquals("Goal: B.1\n3/5: Leave by East door", steps.getText().toString());
        guide.nextStep();
        assertEquals("Goal: B.1\n4/5: Enter by West door", steps.getText().toString());
        plan.getView().findViewById(R.id.fragment_hall_plan_navigation_button_cancel).performClick();
        // The cancel button ends navigation in the shared guide.
        assertFalse(guide.isNavigating());

        guide.setLocationByStand("B1");
        guide.setRouteTarget("A2", null);
        guide.calculateRoute();
        // The new route starts at B1 in hall B, while hall A is shown, so the host's first request
        // is hall B's plan with the URL-encoded title.
        assertEquals("egcf://map?id=B&title=Halle%20B", host.opened.get(0).toString());
    }

    @Test
    public void theMenuOpensTheFavouritesMapAndKeepsTheRotationChoice() {
        // Makes f1 a favourite, so the favourites entry of the menu has something to show.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('firma', 'f1', 0)");
        open("egcf://map?id=A");
        // Host returns no menu, so a PopupMenu supplies a Menu into which the plan's layout is
        // inflated and prepared.
        Menu menu = new PopupMenu(host, plan.getView()).getMenu();
        host.getMenuInflater().inflate(plan.getMenuLayout(), menu);
        plan.onPrepareOptionsMenu(menu);

        assertTrue(menu.findItem(R.id.default_menu_map_show_favourites).isVisible());
        // The legend entry is hidden on hall A, in contrast to the overview test below.
        assertFalse(menu.findItem(R.id.default_menu_map_show_legend).isVisible());
        assertTrue(menu.findItem(R.id.default_menu_rotate_enable).isVisible());
        plan.onOptionsItemSelected(menu.findItem(R.id.default_menu_rotate_enable));
        // Choosing the rotate entry stores mapRotateEnabled as true in the app's preferences.
        assertTrue(EyeGuideCFApp.getInstance().getPrefs().getBoolean("mapRotateEnabled", false));
        plan.onOptionsItemSelected(menu.findItem(R.id.default_menu_map_show_favourites));
        // The favourites entry reopens the same hall with highFavs=1 added to the link.
        assertEquals("egcf://map?id=A&title=Halle%20A&highFavs=1", host.opened.get(0).toString());
    }

    @Test
    public void theLocationDialogPlacesTheVisitorAtAStandAndOpensItsHall() {
        // Manual location mode makes the location entry open a dialog of stands to choose from.
        TestSupport.configure("location_mode", "MANUAL");
        open("egcf://map?id=A");
        plan.onOptionsItemSelected(new RoboMenuItem(R.id.default_menu_location));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView stands = (ListView) dialog.findViewById(R.id.dialog_location_list);
        assertEquals("B.1", stands.getAdapter().getItem(3));
        // The fourth entry, B.1, places the visitor in hall B; the host is then asked for hall B
        // and the dialog closes.
        stands.performItemClick(null, 3, 3);

        assertEquals("B", guide.getCurrentLocation().getHall().getId());
        assertEquals("egcf://map?id=B&title=Halle%20B", host.opened.get(0).toString());
        assertFalse(dialog.isShowing());
    }

    /** Touches the plan at a point of the hall and lifts the finger at another, then waits for a tap to count. */
    private static void drag(HallPlanFragment plan, float x, float y, float toX, float toY) {
        View map = plan.getView().findViewById(R.id.touch_view);
        float[] points = {x, y, toX, toY};
        ((ImageView) map).getImageMatrix().mapPoints(points);
        // DOWN, a midway MOVE, a MOVE to the end and UP, at event times 0, 10, 20 and 30 ms.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (points[0] + points[2]) / 2, (points[1] + points[3]) / 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, points[2], points[3], 0));
        // Advances the main looper by one second, so handling that is delayed after the UP can
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The main screen, started from the launcher, showing the plan of the link. */
    private HallPlanFragment show(EgcfFragmentActivity activity, String link) {
        // Stored in the field so drawn, the checks and tearDown all work on the plan shown last.
        plan = GuideData.open(activity, link, HallPlanFragment.class);
        return plan;
    }

    /** What the plan draws, as the canvas recorded it. */
    private static ShadowLegacyCanvas drawn(HallPlanFragment plan) {
        // The 100 by 100 bitmap is only a drawing target; the checks read the shadow's record, not
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        plan.getView().findViewById(R.id.touch_view).draw(canvas);
        return (ShadowLegacyCanvas) Shadow.extract(canvas);
    }

    private static String toolbarTitle(EgcfFragmentActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.left_toolbar)).getTitle().toString();
    }

    /** The list the main screen shows, once it shows n entries. */
    private static ListView list(EgcfFragmentActivity activity, int n) throws Exception {
        final ListView list = (ListView) GuideData.shown(activity, EntityListFragment.class).getView().findViewById(R.id.fragment_entity_list_listview);
        // The list may fill later, so the test waits until the adapter exists and holds exactly n
        // entries.
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    private static List<String> listed(EgcfFragmentActivity activity, int n) throws Exception {
        final ListView list = list(activity, n);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            titles.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return titles;
    }

    @Test
    public void aStandWithSeveralCompaniesOrTalksOpensTheirListWhoseEntriesOpen() throws Exception {
        // Stand A1 also gets company f2, and stand B1 gets talk v1, so a tap on either stand finds
        // more than one entry.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO stand_eintraege VALUES ('A1', 'f2', NULL), ('B1', NULL, 'v1')");
        EgcfFragmentActivity activity = GuideData.start();

        drag(show(activity, "egcf://map?id=A"), 100, 100, 100, 100);
        assertEquals(Arrays.asList("Acme", "Bolt"), listed(activity, 2));
        // The list of a tapped stand takes the stand name, A.1, as its toolbar title.
        assertEquals("A.1", toolbarTitle(activity));
        list(activity, 2).performItemClick(null, 1, 1);
        assertEquals("egcf://exhibitor?id=f2", GuideData.shown(activity, ExhibitorDetailsFragment.class).getArguments().getString(BaseFragment.ARG_URI));

        drag(show(activity, "egcf://map?id=B"), 100, 400, 100, 400);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Opening", "Robots"), listed(activity, 2));
        list(activity, 2).performItemClick(null, 1, 1);
        assertEquals("egcf://session?id=v2", GuideData.shown(activity, TalkDetailFragment.class).getArguments().getString(BaseFragment.ARG_URI));
    }

    @Test
    public void theOverviewsLegendOpensTheLegendFileOfTheGuidesStorageAndItsHallLinksOpenAChosenHall() throws Exception {
        File legend = FileStorage.INSTANCE.getFile("legende.html");
        legend.getParentFile().mkdirs();
        // An empty legende.html in the guide's storage is enough for the overview to offer the
        // legend.
        new FileOutputStream(legend).close();
        // Stand L1 on the overview hall 0 at (300, 300), named g1. Tapping it offers a list of
        // halls that begins with Halle B.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO staende VALUES ('L1', 'g1', '0', 3, NULL, 300, 300, 40, 40, NULL, NULL, 0, NULL)");
        EgcfFragmentActivity activity = GuideData.start();

        drag(show(activity, "egcf://map?id=0"), 300, 300, 300, 300);
        ListView halls = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Halle B", halls.getAdapter().getItem(0));
        halls.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Halle B", toolbarTitle(activity));

        show(activity, "egcf://map?id=0");
        Menu menu = ((Toolbar) activity.findViewById(R.id.left_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.default_menu_map_show_legend).isVisible());
        menu.performIdentifierAction(R.id.default_menu_map_show_legend, 0);
        WebView page = (WebView) GuideData.shown(activity, UrlDetailFragment.class).getView();
        // The legend is loaded as a file URI of that storage file.
        assertEquals(Uri.fromFile(legend).toString(), Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theOwnLocationIsMarkedAtTheVisitorsStandOnAHallOfNarrowerLastTiles() throws Exception {
        // Arc length divided by the earth radius, 6371000 m, gives radians, then degrees. 32 m
        // gives about 0.000288 and 25.6 m about 0.000230. The 32 to 25.6 ratio is the same 1.25 as
        // the hall's 640 by 512 size, which is 20 units per metre both ways.
        double east = Math.toDegrees(32 / 6371000.0);
        double north = Math.toDegrees(25.6 / 6371000.0);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT INTO hallen VALUES ('C', 'Halle C', 'Halle C', 'g2', 'v1', 640, 512, ?, ?, ?, ?, 0, 0, 1, 0, NULL, NULL)",
                new Object[]{north, east, -north, -east});
        // Stand C1 of hall C, placed at (120, 200) with a 40 by 40 size.
        db.execSQL("INSERT INTO staende VALUES ('C1', 'C.1', 'C', 1, NULL, 120, 200, 40, 40, NULL, NULL, 0, NULL)");
        for (int tile = 0; tile < 6; tile++) {
            // Six tiles in 2 rows of 3, named row_column from tile / 3 and tile % 3, such as tile
            // 5 giving 1_2.
            File file = FileStorage.INSTANCE.getFile("tiles/C/" + tile / 3 + "_" + tile % 3 + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // The last column is 128 wide and the others 256, so each row is 256 + 256 + 128 = 640
            // wide and the two rows are 512 high, the hall's size.
            Bitmap.createBitmap(tile % 3 == 2 ? 128 : 256, 256, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // The location is set before the plan opens, so it is drawn on the first layout.
        guide.setLocationByStand("C1");

        show(GuideData.start(), "egcf://map?id=C");
        float[] stand = {120, 200};
        ((ImageView) plan.getView().findViewById(R.id.touch_view)).getImageMatrix().mapPoints(stand);
        assertEquals(stand[0], drawn(plan).getDrawnCircle(0).centerX, 0.5);
        // The first circle drawn must sit within half a pixel of stand C1's point after the same
        // image matrix is applied.
        assertEquals(stand[1], drawn(plan).getDrawnCircle(0).centerY, 0.5);
    }

    @Test
    public void backShowsThePlanAsItWasPanned() {
        EgcfFragmentActivity activity = GuideData.start();
        // Dragging from (100, 100) to (200, 160) pans the plan of hall A; the resulting matrix is
        // kept for comparison.
        drag(show(activity, "egcf://map?id=A"), 100, 100, 200, 160);
        float[] panned = new float[9];
        ((ImageView) plan.getView().findViewById(R.id.touch_view)).getImageMatrix().getValues(panned);

        show(activity, "egcf://map?id=B");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();

        // The hall A plan shown after going back is a different fragment instance, so it is looked
        // up again.
        plan = (HallPlanFragment) GuideData.shown(activity, HallPlanFragment.class);
        float[] shown = new float[9];
        ((ImageView) plan.getView().findViewById(R.id.touch_view)).getImageMatrix().getValues(shown);
        assertEquals("Halle A", toolbarTitle(activity));
        // Going back must restore the pan: all nine matrix values must match within 0.01.
        assertArrayEquals(panned, shown, 0.01f);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aFavouriteMarkedOrUnmarkedBesideTheFavouritesPlanIsDrawnOnItAndOfferedInItsMenu() {
        EgcfFragmentActivity activity = GuideData.start();
        show(activity, "egcf://map?id=A&highFavs=1");
        Menu menu = ((Toolbar) activity.findViewById(R.id.left_toolbar)).getMenu();
        ExhibitorDetailsFragment exhibitor = GuideData.open(activity, "egcf://exhibitor?id=f1", ExhibitorDetailsFragment.class);

        // The first tap on the title marks f1 as a favourite; the plan then offers its favourites
        // entry and draws the map_fav drawable.
        exhibitor.getView().findViewById(R.id.exhibitor_details_title).performClick();
        assertTrue(menu.findItem(R.id.default_menu_map_show_favourites).isVisible());
        assertTrue(drawn(plan).getDescription().contains("drawable/map_fav"));

        // The second tap removes the mark, so both the menu entry and the drawn favourite
        // disappear.
        exhibitor.getView().findViewById(R.id.exhibitor_details_title).performClick();
        assertFalse(menu.findItem(R.id.default_menu_map_show_favourites).isVisible());
        assertFalse(drawn(plan).getDescription().contains("drawable/map_fav"));
    }
}
