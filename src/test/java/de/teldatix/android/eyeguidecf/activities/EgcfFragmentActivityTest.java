package de.teldatix.android.eyeguidecf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.HallData;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.browser.PlaceholderFragment;
import de.teldatix.android.eyeguidecf.browser.UrlDetailFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.favsync.FavSyncPasswordDialog;
import de.teldatix.android.eyeguidecf.guide2015.control.GuideManager;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.data.FavoritesStore;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.util.BeaconTracker;
import de.teldatix.android.eyeguidecf.util.ContentOpener;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.FavSyncServer;

@RunWith(RobolectricTestRunner.class)
public class EgcfFragmentActivityTest {

    /** The main screen that start() opened. */
    static ActivityController<EgcfFragmentActivity> controller;

    /** Starts the app from its launcher, with the link (or none), and returns the main screen it opens. */
    static EgcfFragmentActivity start(String link) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (link != null) {
            launch.setData(Uri.parse(link));
        }
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertTrue(start.isFinishing());
        controller = Robolectric.buildActivity(EgcfFragmentActivity.class, main).setup();
        return controller.get();
    }

    static List<String> tabTitles(EgcfFragmentActivity activity) {
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_indicator_text)).getText().toString());
        }
        return titles;
    }

    static String shownPage(EgcfFragmentActivity activity) {
        return page(activity.leftFragment.getView());
    }

    static String page(View webView) {
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    static void open(EgcfFragmentActivity activity, String link) {
        activity.openUri(Uri.parse(link));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean back(EgcfFragmentActivity activity) {
        boolean used = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return used;
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theLauncherOpensTheMainScreenWithTheTabsAndTheStartPage() {
        EgcfFragmentActivity activity = start(null);

        assertEquals("[Home, Events, Highlights, Favourites, Map, Matchmaking, Info, Links, Toilets, News, Search]",
                tabTitles(activity).toString());
        assertTrue(activity.leftFragment instanceof UrlDetailFragment);
        assertEquals("file:///android_asset/ihome.html", shownPage(activity));
        assertEquals("file:///android_asset/menu.html",
                page(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer).getView()));
    }

    @Test
    public void aStartControllerWithoutATabMakesTheFirstTabsPageHome() {
        TestSupport.configure("startController", "QRSCANNER");
        EgcfFragmentActivity activity = start(null);
        assertEquals("file:///android_asset/ihome.html", shownPage(activity));
    }

    @Test
    public void aRecreatedScreenShowsItsHistoryAgain() {
        start(null);
        open(controller.get(), "egcf://guide/events.html");

        EgcfFragmentActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("file:///android_asset/events.html", shownPage(activity));
        back(activity);
        assertEquals("file:///android_asset/ihome.html", shownPage(activity));
    }

    @Test
    public void theBannerOfTheStartShowsAndOpensItsDestination() {
        Intent link = new Intent().putExtra("bannerId", "b1").putExtra("bannerDestination", "egcf://guide/highlights.html");
        EyeGuideCFApp.getInstance().initialize();
        EgcfFragmentActivity activity = Robolectric.buildActivity(EgcfFragmentActivity.class, link).setup().get();
        TextView banner = (TextView) activity.findViewById(R.id.image_banner_right);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("file:///android_asset/highlights.html", shownPage(activity));
    }

    @Test
    public void linksOpenScreensOtherAppsAndActionsAndBackWalksTheHistory() throws Exception {
        EgcfFragmentActivity activity = start(null);
        open(activity, "egcf://guide/events.html");
        assertEquals("file:///android_asset/events.html", shownPage(activity));

        open(activity, "https://fair.example/news");
        assertEquals("https://fair.example/news", shadowOf(activity).getNextStartedActivity().getDataString());
        open(activity, "egcf://external?url=https%3A%2F%2Fother.example%2F");
        assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        File pdf = new File(FileStorage.INSTANCE.getDownloadDirectory(false), "plan.pdf");
        pdf.getParentFile().mkdirs();
        new FileOutputStream(pdf).close();
        open(activity, "egcf://download/plan.pdf");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        open(activity, "egcf://download/missing.pdf");
        assertEquals(activity.getString(R.string.error_opening_pdf), ShadowToast.getTextOfLatestToast());

        open(activity, "egcf://controller?controllerType=INFO");
        assertEquals("file:///android_asset/index.html", shownPage(activity));
        open(activity, "egcf://home");
        assertEquals("file:///android_asset/ihome.html", shownPage(activity));

        assertTrue(back(activity));
        assertEquals("file:///android_asset/index.html", shownPage(activity));
        back(activity);
        assertEquals("file:///android_asset/events.html", shownPage(activity));
        back(activity);
        assertEquals("file:///android_asset/ihome.html", shownPage(activity));
        back(activity);
        assertEquals(activity.getString(R.string.quit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theActionLinkSyncsTheFavouritesWithTheAccountItNames() throws Exception {
        FavSyncServer server = new FavSyncServer();
        try {
            server.addAccount("anna", "secret", "firma/71");
            TestSupport.configure("favsync_url", server.getUrl());
            EgcfFragmentActivity activity = start(null);
            FavoritesStore.save(new JSONArray("[{\"type\":\"firma\",\"id\":\"70\"}]"));
            DatabaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE favoriten SET GESPERRT = 1");

            open(activity, "egcf://anna:secret@action/sync?login=anna");

            TestSupport.await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return FavoritesStore.load().toString().contains("\"id\":\"71\"");
                }
            });
            // the device's locked favourite stays locked
            assertTrue(CalendarProvider.getInstance().isFavouriteLocked("firma:70"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTabOpensItsPageAndIsHighlighted() {
        EgcfFragmentActivity activity = start(null);
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);

        tabs.getChildTabViewAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("file:///android_asset/events.html", shownPage(activity));
        PorterDuffColorFilter highlight = new PorterDuffColorFilter(
                activity.getResources().getColor(R.color.tabbar_color), PorterDuff.Mode.SRC_IN);
        assertEquals(highlight, icon(tabs, 1).getColorFilter());
        assertEquals(new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN), icon(tabs, 0).getColorFilter());
    }

    private static Drawable icon(TabWidget tabs, int index) {
        return ((ImageView) tabs.getChildTabViewAt(index).findViewById(R.id.tab_indicator_icon)).getDrawable();
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onALargeScreenInLandscapeTheDetailOpensBesideItsListAndRotationKeepsThePages() {
        EgcfFragmentActivity activity = start(null);
        assertTrue(activity.isMasterDetail());
        assertTrue(activity.rightFragment instanceof PlaceholderFragment);

        open(activity, "egcf://guide/quicklinks.html?url=https%3A%2F%2Ffair.example%2Fhall");

        assertEquals("file:///android_asset/ihome.html", shownPage(activity));
        assertEquals("https://fair.example/hall", page(activity.rightFragment.getView()));

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(activity.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isMasterDetail());
        assertEquals("https://fair.example/hall", shownPage(activity));

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isMasterDetail());
        assertEquals("file:///android_asset/ihome.html", shownPage(activity));
        assertEquals("https://fair.example/hall", page(activity.rightFragment.getView()));
    }

    @Test
    public void inKioskModeTheHomePageComesBackAfterTheIdleTimeThenTheAd() {
        TestSupport.configure("kioskTimeout", "60");
        TestSupport.configure("kioskAdTimeout", "30");
        TestSupport.configure("kioskAdSpec", "egcf://guide/highlights.html");
        EgcfFragmentActivity activity = start(null);
        open(activity, "egcf://guide/events.html");

        idleFor(61);
        assertEquals("file:///android_asset/ihome.html", shownPage(activity));
        idleFor(31);
        assertEquals("file:///android_asset/highlights.html", shownPage(activity));
    }

    @Test
    public void aContentOpenedWhileTheScreenIsHiddenShowsWhenItComesBack() {
        EgcfFragmentActivity activity = start(null);
        controller.pause();

        ContentOpener.open("egcf://guide/rss.html", Uri.parse("egcf://guide/rss.html"), activity);
        assertEquals("file:///android_asset/ihome.html", shownPage(activity));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("file:///android_asset/rss.html", shownPage(activity));
    }

    @Test
    public void theTestConfigurationLinkAppliesItsSettingsAndRestartsTheApp() {
        EgcfFragmentActivity activity = start("egcf://config?customHomePage=egcf%3A%2F%2Fguide%2Frss.html");

        assertEquals("egcf://guide/rss.html", EyeGuideCFApp.getInstance().getConfig().getString("customHomePage"));
        idleFor(1);
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(Uri.parse("egcf://guide/rss.html"), activity.getHomeUri());

        // Android makes the new main screen before it destroys the finishing one; the shutdown broadcast ends the new one
        ActivityController<EgcfFragmentActivity> finishing = controller;
        EgcfFragmentActivity restarted = start(null);
        finishing.pause().stop().destroy();
        restarted.sendBroadcast(new Intent("EYEGUIDECFACTIVITY_SHUTDOWN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void linksFromBeaconsGeofencesPushesAndTimedNotificationsAreRecorded() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("egcf://guide/highlights.html"))
                .putExtra("beaconActionId", "b1").putExtra("geofenceActionId", "g1")
                .putExtra("PUSH_RECEIVER_EXTRA__ACTION_ID", "p1").putExtra("EXTRA_TIMED_NOTIFICATION_ID", "t1");
        EyeGuideCFApp.getInstance().initialize();
        EgcfFragmentActivity activity = Robolectric.buildActivity(EgcfFragmentActivity.class, link).setup().get();

        assertEquals("file:///android_asset/highlights.html", shownPage(activity));
        JSONArray log = new JSONArray(EyeGuideCFApp.getInstance().getPrefs().getString(BeaconTracker.OPENED_ACTIONS, "[]"));
        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < log.length(); i++) {
            opened.append(log.getJSONObject(i).getString("kind")).append(' ').append(log.getJSONObject(i).getString("id")).append(' ')
                    .append(log.getJSONObject(i).getString("uri")).append(';');
        }
        assertEquals("beacon b1 egcf://guide/highlights.html;geofence g1 egcf://guide/highlights.html;"
                + "push p1 egcf://guide/highlights.html;timed t1 egcf://guide/highlights.html;", opened.toString());
    }

    @Test
    public void theShutdownBroadcastEndsTheLiveScreenAfterAnEarlierOneWasDestroyed() {
        start(null);
        controller.pause().stop().destroy();
        EgcfFragmentActivity activity = start(null);

        activity.sendBroadcast(new Intent("EYEGUIDECFACTIVITY_SHUTDOWN"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePersonalPlanLinkOpensTheSyncDialog() {
        EgcfFragmentActivity activity = start(null);

        open(activity, "egcf://personalplan");

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("show") instanceof FavSyncPasswordDialog);
    }

    @Test
    public void aScreenStartedBeforeTheAppIsInitialisedGoesThroughTheLauncher() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("egcf://guide/events.html"));
        EgcfFragmentActivity activity = Robolectric.buildActivity(EgcfFragmentActivity.class, link).create().get();

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("egcf://guide/events.html", restart.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onADeviceWithBluetoothBeaconsTheFirstStartShowsTheBluetoothHintOnceThenAsksForBluetoothOnceADay() {
        shadowOf(EyeGuideCFApp.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        TestSupport.configure("bleBeacons", "true");
        EyeGuideCFApp.getInstance().putBooleanPref("bleServiceEnabled", true);
        EgcfFragmentActivity activity = start(null);

        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(activity.getString(R.string.ble_hint_text),
                ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        hint.dismiss();

        controller.pause().stop().restart();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());

        EgcfFragmentActivity next = start(null);
        assertSame(hint, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    /** The hall plan's location scan: the scanner app's code of the prefix places the visitor at its stand, another code is ignored,
     * also when Android made the main screen again while the scanner was in front. */
    @Test
    public void theLocationScanPlacesTheVisitorAtTheScannedStandAndOpensItsHall() {
        HallData.insert();
        GuideManager.getInstance().clearLocation();
        TestSupport.configure("location_url_prefix", "https://fair.example/at/");
        EgcfFragmentActivity activity = start(null);
        open(activity, "egcf://map?id=A");

        for (String code : new String[]{"https://fair.example/B1", "https://fair.example/at/B1"}) {
            ((Toolbar) activity.findViewById(R.id.left_toolbar)).getMenu().performIdentifierAction(R.id.default_menu_location, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_scan).performClick();
            Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ContentOpener.SCAN_ACTION, scanner.getAction());
            if (code.contains("/at/")) {
                activity = controller.recreate().get();
            }
            controller.pause();
            shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(ContentOpener.SCAN_RESULT, code));
            controller.resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(code.contains("/at/") ? "Halle B" : "Halle A", ((Toolbar) activity.findViewById(R.id.left_toolbar)).getTitle().toString());
        }
        assertEquals("nB1", GuideManager.getInstance().getCurrentLocation().getPosition().getId());
        controller.pause().stop().destroy(); // the plan stops listening to the guide
    }
}
