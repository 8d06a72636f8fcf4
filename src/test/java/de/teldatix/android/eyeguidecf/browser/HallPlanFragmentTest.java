package de.teldatix.android.eyeguidecf.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.HallData;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo;
import de.teldatix.android.eyeguidecf.data.model.NavigationTarget;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.control.GuideManager;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The hall plan in a bare host that records what it is asked to open (the main screen comes later). */
@RunWith(RobolectricTestRunner.class)
public class HallPlanFragmentTest {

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

    private final GuideManager guide = GuideManager.getInstance();
    private Host host;
    private HallPlanFragment plan;

    @Before
    public void setUp() {
        HallData.insert();
        guide.stopNavigation();
        guide.clearLocation();
    }

    @After
    public void tearDown() {
        guide.removeListener(plan);
    }

    private void open(String uri) {
        host = Robolectric.setupActivity(Host.class);
        plan = new HallPlanFragment();
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARG_URI, uri);
        plan.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, plan).commitNow();
    }

    @Test
    public void theHallOfAStandOpensWithItsPoisAndOtherHallsAndATappedStandShowsItsCompany() {
        open("egcf://map?stand_id=A2");

        assertEquals("Halle A", host.getTitle());
        ListView pois = (ListView) plan.getView().findViewById(R.id.poi_list);
        assertEquals("Toilets (1)", ((TextView) pois.getAdapter().getView(0, null, pois)).getText().toString());
        ListView layers = (ListView) plan.getView().findViewById(R.id.layer_list);
        assertEquals(1, layers.getAdapter().getCount());
        assertEquals("Halle B", ((TextView) layers.getAdapter().getView(0, null, layers)).getText().toString());
        assertTrue(guide.getHighlight(GuideManager.HighlightMode.STAND).containsHall("A"));

        pois.getAdapter().getView(0, null, pois).performClick();
        assertEquals("wc", guide.getHighlightedPoiTypes().iterator().next().getId());

        ShadowLooper.idleMainLooper();
        View map = plan.getView().findViewById(R.id.touch_view);
        float[] stand = {100, 100};
        ((ImageView) map).getImageMatrix().mapPoints(stand);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stand[0], stand[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, stand[0], stand[1], 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView name = (TextView) plan.getView().findViewById(R.id.list_item_company_name);
        assertEquals("Acme", name.getText().toString());
        ((View) name.getParent()).performClick();
        assertEquals("egcf://exhibitor?id=f1", host.opened.get(0).toString());
    }

    @Test
    public void aRouteIsDrawnAndItsStepsReadTurnByTurn() {
        open("egcf://map?id=A");
        guide.setLocationByStand("A1");
        guide.setRouteTarget("B1", null);
        guide.calculateRoute();

        TextView steps = (TextView) plan.getView().findViewById(R.id.fragment_hall_plan_navigation_title);
        assertEquals("Start: A.1\nDistance: ~77 meters\n2 minutes", steps.getText().toString());
        guide.nextStep();
        assertEquals("Goal: B.1\n2/5: Keep right in 16 meters", steps.getText().toString());
        guide.nextStep();
        assertEquals("Goal: B.1\n3/5: Leave by East door", steps.getText().toString());
        guide.nextStep();
        assertEquals("Goal: B.1\n4/5: Enter by West door", steps.getText().toString());
        plan.getView().findViewById(R.id.fragment_hall_plan_navigation_button_cancel).performClick();
        assertFalse(guide.isNavigating());

        guide.setLocationByStand("B1");
        guide.setRouteTarget("A2", null);
        guide.calculateRoute();
        assertEquals("egcf://map?id=B&title=Halle%20B", host.opened.get(0).toString());
    }

    @Test
    public void theMenuOpensTheFavouritesMapAndKeepsTheRotationChoice() {
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO favoriten (TYP, ID, POSITION) VALUES ('firma', 'f1', 0)");
        open("egcf://map?id=A");
        Menu menu = new PopupMenu(host, plan.getView()).getMenu();
        host.getMenuInflater().inflate(plan.getMenuLayout(), menu);
        plan.onPrepareOptionsMenu(menu);

        assertTrue(menu.findItem(R.id.default_menu_map_show_favourites).isVisible());
        assertFalse(menu.findItem(R.id.default_menu_map_show_legend).isVisible());
        assertTrue(menu.findItem(R.id.default_menu_rotate_enable).isVisible());
        plan.onOptionsItemSelected(menu.findItem(R.id.default_menu_rotate_enable));
        assertTrue(EyeGuideCFApp.getInstance().getPrefs().getBoolean("mapRotateEnabled", false));
        plan.onOptionsItemSelected(menu.findItem(R.id.default_menu_map_show_favourites));
        assertEquals("egcf://map?id=A&title=Halle%20A&highFavs=1", host.opened.get(0).toString());
    }

    @Test
    public void theLocationDialogPlacesTheVisitorAtAStandAndOpensItsHall() {
        TestSupport.configure("location_mode", "MANUAL");
        open("egcf://map?id=A");
        plan.onOptionsItemSelected(new RoboMenuItem(R.id.default_menu_location));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView stands = (ListView) dialog.findViewById(R.id.dialog_location_list);
        assertEquals("B.1", stands.getAdapter().getItem(3));
        stands.performItemClick(null, 3, 3);

        assertEquals("B", guide.getCurrentLocation().getHall().getId());
        assertEquals("egcf://map?id=B&title=Halle%20B", host.opened.get(0).toString());
        assertFalse(dialog.isShowing());
    }
}
