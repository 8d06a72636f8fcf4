/*
 * Robolectric tests that start the main activity, follow app links from it, and check what ends up
 * in the left pane, in the toolbar, in dialogs or on a local test server. The helpers find the
 * WebView in the left fragment and hand a link to its WebViewClient the way a click on the page
 * would. The tap helper first checks that the shown asset page really contains the link. Tests
 * that reach a backend start a local server and point the app's configuration at its URL before
 * the activity starts. They then poll with TestSupport.await until the background work has landed,
 * and stop the server in finally.
 */
package de.teldatix.android.eyeguidecf.activities;

import static de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivityTest.open;
import static de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.GuideData;
import de.teldatix.android.eyeguidecf.HallData;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.brand.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.brand.ProductDetailsFragment;
import de.teldatix.android.eyeguidecf.browser.HallPlanFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.control.GuideManager;
import de.teldatix.android.eyeguidecf.guide2015.data.FavoritesStore;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchProfile;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchmakingClient;
import de.teldatix.android.eyeguidecf.guide2015.profile.ThemeSet;
import de.teldatix.android.eyeguidecf.guide2015.profile.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import server.CompanyTaggingServer;
import server.FavSyncServer;
import server.LinkedInApiServer;
import server.MatchmakingServer;

/** The screens of the other parts, opened through the main screen's links. */
@RunWith(RobolectricTestRunner.class)
public class ScreensThroughMainTest {

    /**
     * The left fragment's view is either the WebView itself or a ViewGroup whose first child is
     * the WebView; any other layout fails the cast.
     */
    private static WebView web(EgcfFragmentActivity activity) {
        View view = activity.leftFragment.getView();
        return (WebView) (view instanceof WebView ? view : ((ViewGroup) view).getChildAt(0));
    }

    /** The page's link, as the WebView hands it to the screen. */
    private static boolean click(EgcfFragmentActivity activity, String link) {
        // Goes through the client that the screen installed, so the link takes the app's own
        // routing; true means the client handled the link instead of letting the WebView load it.
        return shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), link);
    }

    /** Taps a link of the shown page of the guide, which holds it. */
    private static void tap(EgcfFragmentActivity activity, String link) throws Exception {
        // Strips the asset URL prefix from the last loaded URL to reopen the same page from the
        // assets, so this helper only works while an asset page is shown.
        InputStream page = activity.getAssets().open(shadowOf(web(activity)).getLastLoadedUrl().substring("file:///android_asset/".length()));
        // The \A delimiter makes the Scanner return the whole stream as one token; the link must
        // appear exactly as href="...", so a test cannot tap a link the page does not offer.
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("href=\"" + link + "\""));
        page.close();
        assertTrue(click(activity, link));
        // Runs what the link posted to the main thread, such as fragment transactions, before the
        // caller makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On a large screen the tapped stand's entry shows as a card; on a phone it opens at once. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void theHallPlanOpensAHallShowsATappedStandTakesTheLocationAndRoutesToAStand() {
        // GuideManager is a singleton, so navigation and location from an earlier test are cleared
        // before the activity starts.
        HallData.insert();
        GuideManager guide = GuideManager.getInstance();
        guide.stopNavigation();
        guide.clearLocation();
        EgcfFragmentActivity activity = start(null);

        // A stand link opens the plan of the hall that holds the stand, and the toolbar title
        // becomes that hall's name.
        open(activity, "egcf://map?stand_id=A2");
        HallPlanFragment plan = (HallPlanFragment) activity.leftFragment;
        assertEquals("Halle A", ((Toolbar) activity.findViewById(R.id.left_toolbar)).getTitle().toString());

        View map = plan.getView().findViewById(R.id.touch_view);
        // The stand's point in image coordinates is mapped through the view's image matrix, so the
        // touch lands on it however the plan is scaled.
        float[] stand = {100, 100};
        ((ImageView) map).getImageMatrix().mapPoints(stand);
        // A down at 0 ms and an up at 10 ms on the same point make a short tap rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stand[0], stand[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, stand[0], stand[1], 0));
        // Advances the main looper by one second so that tap handling delayed on it runs before
        // the card is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Acme", ((TextView) plan.getView().findViewById(R.id.list_item_company_name)).getText().toString());

        // A link to the hall already shown must reuse the same plan fragment instead of replacing
        // it.
        open(activity, "egcf://map?id=A");
        assertSame(plan, activity.leftFragment);
        ((Toolbar) activity.findViewById(R.id.left_toolbar)).getMenu().performIdentifierAction(R.id.default_menu_location, 0);
        // The location menu item opens a dialog listing the stands; picking the first entry sets
        // the guide's current position.
        ListView stands = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_list);
        assertEquals("A.1", stands.getAdapter().getItem(0));
        stands.performItemClick(null, 0, 0);
        assertEquals("nA1", guide.getCurrentLocation().getPosition().getId());

        // With the location set above as the start, the route to B1 fills the navigation title
        // with start, distance and walking time.
        guide.setRouteTarget("B1", null);
        guide.calculateRoute();
        assertEquals("Start: A.1\nDistance: ~77 meters\n2 minutes", ((TextView) plan.getView()
                .findViewById(R.id.fragment_hall_plan_navigation_title)).getText().toString());
    }

    @Test
    public void aScreensToolbarMenuFollowsItsEntryFromTheStart() {
        HallData.insert();
        // DREHBAR = 0 marks hall A as one that cannot be rotated; the inserted person row gives
        // the person link below an entry to show.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE hallen SET DREHBAR = 0 WHERE ID = 'A'");
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO personen (ID, NAME) VALUES ('p9', 'Road Runner')");
        EgcfFragmentActivity activity = start(null);
        // The left toolbar's menu is one object across screens, so each opened screen must set the
        // visibility of its items itself.
        Menu menu = ((Toolbar) activity.findViewById(R.id.left_toolbar)).getMenu();

        open(activity, "egcf://map?id=A");
        assertFalse(menu.findItem(R.id.default_menu_rotate_enable).isVisible());
        assertFalse(menu.findItem(R.id.default_menu_map_show_legend).isVisible());

        // The add-contact item is checked straight after the person screen opens.
        open(activity, "egcf://person?id=p9");
        assertFalse(menu.findItem(R.id.fragment_person_details_add_contact_menu).isVisible());
    }

    /** A map link that the hall plan refuses goes back to the page shown (at the start: home); an unknown entry shows an empty screen. */
    @Test
    public void aLinkWhoseScreenCantBeMadeLeavesTheAppRunning() {
        HallData.insert();
        // Starting with a hall id that does not exist falls back to the home page instead of
        // stopping.
        EgcfFragmentActivity activity = start("egcf://map?id=H9");
        assertEquals("file:///android_asset/ihome.html", EgcfFragmentActivityTest.shownPage(activity));
        open(activity, "egcf://guide/events.html");

        // With the events page shown, an unknown hall and a map link without an id both leave that
        // page in place.
        open(activity, "egcf://map?id=H9");
        assertEquals("file:///android_asset/events.html", EgcfFragmentActivityTest.shownPage(activity));
        open(activity, "egcf://map");
        assertEquals("file:///android_asset/events.html", EgcfFragmentActivityTest.shownPage(activity));
        // The failure is expected in the log under the app's tag, as an exception carrying this
        // exact message.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EyeGuideCF")) {
            logged |= item.throwable != null && "HallID/StandID not found. Unable to load map.".equals(item.throwable.getMessage());
        }
        assertTrue(logged);

        // An unknown exhibitor id and an empty product id each still open their screen, but its
        // view is not a ViewGroup, which is the empty screen.
        open(activity, "egcf://exhibitor?id=unknown");
        assertFalse(GuideData.shown(activity, ExhibitorDetailsFragment.class).getView() instanceof ViewGroup);
        open(activity, "egcf://product?id=");
        assertFalse(GuideData.shown(activity, ProductDetailsFragment.class).getView() instanceof ViewGroup);

        // Two backs remove the two empty screens; the failed map links added no back-stack
        // entries, so the third back reaches home.
        EgcfFragmentActivityTest.back(activity);
        EgcfFragmentActivityTest.back(activity);
        assertEquals("file:///android_asset/events.html", EgcfFragmentActivityTest.shownPage(activity));
        EgcfFragmentActivityTest.back(activity);
        assertEquals("file:///android_asset/ihome.html", EgcfFragmentActivityTest.shownPage(activity));
    }

    @Test
    public void theAccountPageSignsInWithLinkedInAndRegistersTheProfile() throws Exception {
        // Both servers are stopped in finally even when an assertion fails.
        final MatchmakingServer matchmaking = new MatchmakingServer();
        LinkedInApiServer linkedIn = new LinkedInApiServer();
        try {
            TestSupport.configure("matchmaking_url", matchmaking.getUrl());
            TestSupport.configure("linkedin_api_url", linkedIn.getUrl());
            // The fake LinkedIn API answers with this member, whose email address must reach the
            // matchmaking registration.
            linkedIn.setMember(new JSONObject("{\"id\":\"x1\",\"firstName\":\"Cara\",\"lastName\":\"Dorn\","
                    + "\"emailAddress\":\"cara@example.org\"}"));
            final EgcfFragmentActivity activity = start(null);
            open(activity, "egcf://guide/matchmaking.html");
            // Checks that the matchmaking page links to the account page, then follows that link.
            tap(activity, "egcf://app/account.html");
            assertEquals("file:///android_asset/account.html", shadowOf(web(activity)).getLastLoadedUrl());

            // The sign-in link is handled by the app, not loaded by the WebView.
            assertTrue(click(activity, "egcf://app/linkedin"));

            // Sign-in and registration run in the background; the condition holds once the stored
            // current user has an id that the matchmaking server knows.
            TestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    UserProfile user = MatchmakingClient.loadCurrentUser(activity);
                    return user != null && user.getId() != null && matchmaking.getUser(user.getId()) != null;
                }
            });
            assertEquals("cara@example.org", matchmaking.getUser(MatchmakingClient.loadCurrentUser(activity).getId())
                    .vcard.getEmails().get(0).getValue());
        } finally {
            matchmaking.stop();
            linkedIn.stop();
        }
    }

    /** A gallery app's provider, which hands out the picture file it was given. */
    public static class Gallery extends GuideData.Calendars {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the file
         * before the picked result is delivered.
         */
        static File picture;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Ignores the URI and the mode and always opens the one given file read-only.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void theMatchedPersonAndTheProfileEditorShowTheStoredProfiles() throws Exception {
        final MatchmakingServer matchmaking = new MatchmakingServer();
        try {
            TestSupport.configure("matchmaking_url", matchmaking.getUrl());
            // A current user with one match of id 42 is stored before the activity starts, so the
            // match screen and the profile editor read it from storage.
            UserProfile user = new UserProfile();
            user.setId("1");
            user.setFirstName("Ben");
            MatchProfile match = new MatchProfile();
            match.setId("42");
            match.setFirstName("Dana");
            match.setLastName("Roth");
            match.setCompany("Roth GmbH");
            user.matches.add(match);
            MatchmakingClient.saveCurrentUser(user);
            EgcfFragmentActivity activity = start(null);

            open(activity, "egcf://app/match/42");
            assertEquals("Roth GmbH", ((TextView) activity.leftFragment.getView().findViewById(R.id.person_details_company))
                    .getText().toString());

            open(activity, "egcf://app/account.html");
            tap(activity, "egcf://app/profile");
            assertEquals("Ben", ((TextView) activity.leftFragment.getView().findViewById(R.id.profile_first_name))
                    .getText().toString());
            assertEquals(activity.getString(R.string.mm_edit_profile),
                    ((Toolbar) activity.findViewById(R.id.left_toolbar)).getTitle().toString());

            // a 300x500 picture picked in a gallery app
            Gallery.picture = File.createTempFile("picked", ".png");
            ImageIO.write(new BufferedImage(300, 500, BufferedImage.TYPE_INT_RGB), "png", Gallery.picture);
            Robolectric.setupContentProvider(Gallery.class, "gallery");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            View form = activity.leftFragment.getView();
            form.findViewById(R.id.profile_picture).performClick();
            // Clicking the picture starts an activity for a result; the test answers it as a
            // gallery would, with the content URI of the picked file.
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/picked.png")));
            Drawable shown = ((ImageView) form.findViewById(R.id.profile_picture)).getDrawable();
            // The 300x500 pick is shown at 150x150.
            assertEquals(150, shown.getIntrinsicWidth());
            assertEquals(150, shown.getIntrinsicHeight());

            ((TextView) form.findViewById(R.id.profile_email)).setText("ben@example.org");
            // Saving sends the profile; the wait ends once the server holds user 1, and the photo
            // in its vCard is decoded to check that it was sent at 150x150 too.
            form.findViewById(R.id.qr_code_save).performClick();
            TestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    return matchmaking.getUser("1") != null;
                }
            });
            BufferedImage sent = ImageIO.read(new ByteArrayInputStream(matchmaking.getUser("1").vcard.getPhotos().get(0).getData()));
            assertEquals(150, sent.getWidth());
            assertEquals(150, sent.getHeight());
        } finally {
            matchmaking.stop();
        }
    }

    @Test
    public void theCompanyTaggingPageShowsTheCompaniesOfTheVisitorsThemes() throws Exception {
        // Each company has one theme; the user's theme set offers only t1, so only the company
        // with t1 may appear on the page.
        CompanyTaggingServer server = new CompanyTaggingServer();
        try {
            server.addCompany("7", "Acme Pumps", "t1");
            server.addCompany("8", "Bolt Works", "t2");
            UserProfile user = new UserProfile();
            user.setId("1");
            ThemeSet themes = new ThemeSet();
            themes.setTheme("offer", Arrays.asList("t1"));
            user.themes.put("F", themes);
            MatchmakingClient.saveCurrentUser(user);
            final EgcfFragmentActivity activity = start(null);

            // The server URL travels URL-encoded inside the link's url parameter.
            open(activity, "egcf://app/companytagging?url=" + Uri.encode(server.getUrl()));
            // Robolectric's WebView does not call its client on its own, so the test reports the
            // page start that starts the loading.
            shadowOf(web(activity)).getWebViewClient().onPageStarted(web(activity), server.getUrl(), null);

            final ShadowWebView page = shadowOf(web(activity));
            // The page is ready once the WebView got HTML through loadDataWithBaseURL.
            TestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    return page.getLastLoadDataWithBaseURL() != null;
                }
            });
            assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Acme Pumps"));
            assertTrue(!page.getLastLoadDataWithBaseURL().data.contains("Bolt Works"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theLoginPageSyncsTheFavouritesWithItsTokenAndCloses() throws Exception {
        FavSyncServer server = new FavSyncServer();
        try {
            // The account is tied to firma/33, which becomes the synced favourite with id 33.
            server.addAccount("anna", "secret", "firma/33");
            TestSupport.configure("favsync_url", server.getUrl());
            EgcfFragmentActivity activity = start(null);
            open(activity, "egcf://app/login?url=" + Uri.encode(server.getUrl() + "login"));
            assertEquals(server.getUrl() + "login", shadowOf(web(activity)).getLastLoadedUrl());

            // Posts the login form without following redirects, so the Location header holds the
            // link the login page would send the WebView to.
            Response login = new OkHttpClient.Builder().followRedirects(false).build().newCall(
                    new Request.Builder().url(server.getUrl() + "login").post(new FormBody.Builder()
                            .add("user", "anna").add("pass", "secret").build()).build()).execute();
            login.close();
            // That redirect target is handed to the WebView's client as a clicked link.
            assertTrue(click(activity, login.header("Location")));

            // The sync ends with a toast; the text, the stored favourite and the return to the
            // home page are checked after it.
            TestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals(activity.getString(R.string.fav_sync_ok), ShadowToast.getTextOfLatestToast());
            assertTrue(FavoritesStore.load().toString().contains("\"id\":\"33\""));
            assertEquals("file:///android_asset/ihome.html", shadowOf(web(activity)).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theVotingPageLoadsWithTheVotingScript() {
        EgcfFragmentActivity activity = start(null);

        open(activity, "egcf://app/voting?url=" + Uri.encode("https://vote.example/"));
        assertEquals("https://vote.example/", shadowOf(web(activity)).getLastLoadedUrl());
        // Robolectric does not finish the page load, so the test reports it; the screen reacts by
        // loading a javascript: URL into the page.
        shadowOf(web(activity)).getWebViewClient().onPageFinished(web(activity), "https://vote.example/");

        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().startsWith("javascript: "));
    }
}
