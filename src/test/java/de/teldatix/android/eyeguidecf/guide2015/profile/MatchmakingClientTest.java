/*
 * Drives MatchmakingClient against a local MatchmakingServer whose URL setUp writes into the
 * configuration, so that each request in a test reaches that server; tearDown stops it. Requests
 * report through callbacks, and Reply stores the result or the error while its await polls until
 * one has come. The tests cover registering, confirming, resending a code, matching, contacting
 * and deleting, as well as the account page's match list. They also save the current user and load
 * it again after the in-memory copy has been cleared.
 */
package de.teldatix.android.eyeguidecf.guide2015.profile;

import static de.teldatix.android.eyeguidecf.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.GuideData;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.EntityListFragment;
import de.teldatix.android.eyeguidecf.matchmaking.person.AccountWebFragment;
import de.teldatix.android.eyeguidecf.matchmaking.person.PersonDetailsFragment;
import de.teldatix.android.eyeguidecf.util.ContactUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.MatchmakingServer;

@RunWith(RobolectricTestRunner.class)
public class MatchmakingClientTest {

    private MatchmakingServer server;
    /**
     * A plain activity, passed to the client calls as their context.
     */
    private Activity activity;

    /**
     * done stays true after the first callback, so each request needs its own Reply.
     */
    static class Reply implements MatchmakingClient.ResponseCallback {
        String result;
        Exception error;
        boolean done;

        public void onSuccess(String result) {
            this.result = result;
            done = true;
        }

        public void onError(Exception e) {
            error = e;
            done = true;
        }

        /**
         * Returns itself, so that a call can go on to read result or error.
         */
        Reply await() throws Exception {
            TestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MatchmakingServer();
        TestSupport.configure("matchmaking_url", server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every profile has company ACME and lists its theme ids as "offer" under the key T1;
     * profile(..., "7", "8") offers 7 and 8.
     */
    private static UserProfile profile(String first, String last, String email, String... themeIds) {
        UserProfile user = new UserProfile();
        user.setFirstName(first);
        user.setLastName(last);
        user.setEmail(email);
        user.setCompany("ACME");
        ThemeSet set = new ThemeSet();
        set.setTheme("offer", Arrays.asList(themeIds));
        user.themes.put("T1", set);
        return user;
    }

    private String register(UserProfile user) throws Exception {
        Reply reply = new Reply();
        MatchmakingClient.registerUser(activity, reply, user.toVCard(), user.themes);
        // The new id comes from the server's JSON reply.
        user.loadId(new JSONObject(reply.await().result));
        return user.getId();
    }

    @Test
    public void registersMatchesContactsAndDeletes() throws Exception {
        // Anna offers 7 and 8, Ben offers 8 and Cara offers 9, so only Ben shares a theme with
        // Anna.
        UserProfile anna = profile("Anna", "Berg", "anna@example.org", "7", "8");
        UserProfile ben = profile("Ben", "Cole", "ben@example.org", "8");
        UserProfile cara = profile("Cara", "Dorn", "cara@example.org", "9");
        String annaId = register(anna);
        String benId = register(ben);
        register(cara);
        assertEquals("Anna", server.getUser(annaId).vcard.getStructuredName().getGiven());

        // The reply is a JSON string: "0" before the server confirms the user and "1" after.
        assertEquals("\"0\"", fetch(annaId));
        server.confirm(annaId);
        assertEquals("\"1\"", fetch(annaId));

        Reply resent = new Reply();
        MatchmakingClient.resendCode(activity, resent, annaId);
        assertNull(resent.await().error);
        // Two codes: one from registering and one from the resend.
        assertEquals(2, server.getUser(annaId).codesSent);

        Reply matches = new Reply();
        MatchmakingClient.fetchMatches(activity, false, matches, anna, null, true);
        List<MatchProfile> found = ContactUtils.parseContacts(matches.await().result);
        assertEquals(1, found.size());
        assertEquals(benId, found.get(0).getId());
        assertEquals("Ben Cole", found.get(0).getFullName());
        assertEquals("8", found.get(0).themes.get("T1").getTheme("offer").get(0));

        Reply contacted = new Reply();
        MatchmakingClient.contactMatch(activity, contacted, annaId, benId, "Meet at stand 4?");
        assertNull(contacted.await().error);
        assertEquals("Meet at stand 4?", server.getUser(annaId).contacts.get(benId));

        // Starts at -1 so that the wait can tell the callback has run, since any row count it
        // gives is at least 0.
        final int[] rows = {-1};
        MatchmakingClient.deleteUser(activity, annaId, new MatchmakingClient.DeleteCallback() {
            public void onDeleted(int rowsAffected) {
                rows[0] = rowsAffected;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows[0] >= 0;
            }
        });
        assertEquals(1, rows[0]);
        assertNull(server.getUser(annaId));
    }

    @Test
    public void theAccountPagesMatchListShowsTheMatchesWithTheirPhotosAndOpensOne() throws Exception {
        UserProfile anna = profile("Anna", "Berg", "anna@example.org", "7");
        UserProfile ben = profile("Ben", "Cole", "ben@example.org", "7", "8");
        // Ben's card carries a photo, which the match is expected to keep as a base64 data URL.
        ben.setPhoto("AQID");
        register(anna);
        String benId = register(ben);
        // Cara shares no theme with Anna, so only Ben is listed.
        register(profile("Cara", "Dorn", "cara@example.org", "9"));
        // Saved as the current user so that the account page works for Anna.
        MatchmakingClient.saveCurrentUser(anna);
        EgcfFragmentActivity main = GuideData.start();
        View page = GuideData.open(main, "egcf://app/account.html", AccountWebFragment.class).getView();
        // The fragment's view is either the WebView itself or a group whose first child is the
        // WebView.
        WebView web = (WebView) (page instanceof WebView ? page : ((ViewGroup) page).getChildAt(0));
        // Calls the page's WebViewClient directly, as a tap on the app's list link would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "egcf://app/list");

        final ListView list = (ListView) GuideData.shown(main, EntityListFragment.class).getView().findViewById(R.id.fragment_entity_list_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Ben Cole", list.getAdapter().getItem(0).toString());
        // the match keeps the photo of its card
        assertEquals("data:image/jpeg;base64,AQID", MatchmakingClient.loadCurrentUser(main).findMatch(benId).getImageUrl());
        list.performItemClick(null, 0, 0);
        View person = GuideData.shown(main, PersonDetailsFragment.class).getView();
        assertEquals("ACME", ((TextView) person.findViewById(R.id.person_details_company)).getText().toString());
    }

    private String fetch(String id) throws Exception {
        Reply reply = new Reply();
        MatchmakingClient.fetchUser(activity, reply, id);
        return reply.await().result;
    }

    @Test
    public void anErrorReplyReachesOnError() throws Exception {
        Reply reply = new Reply();
        MatchmakingClient.fetchUser(activity, reply, "unknown");
        // The server answers an unknown id with 404, which reaches onError in the message of the
        // exception.
        assertTrue(reply.await().error.getMessage().contains("404"));
    }

    @Test
    public void savesAndLoadsTheCurrentUserWithItsThemes() throws Exception {
        UserProfile user = profile("Anna", "Berg", "anna@example.org", "7");
        user.setId("42");
        user.confirmed = true;
        ThemeSet plain = new ThemeSet();
        // T2 holds a default theme and no named one, so both kinds of ThemeSet must survive
        // saving.
        plain.setDefaultTheme(Arrays.asList("3"));
        user.themes.put("T2", plain);
        MatchmakingClient.saveCurrentUser(user);

        UserProfile loaded = loadAfterRestart();
        assertEquals("42", loaded.getId());
        assertEquals("anna@example.org", loaded.getEmail());
        assertTrue(loaded.confirmed);
        assertEquals(Arrays.asList("7"), loaded.themes.get("T1").getTheme("offer"));
        assertEquals(Arrays.asList("3"), loaded.themes.get("T2").getDefaultTheme());
    }

    @Test
    public void aProfileSavedBeforeItsRegistrationLoadsWhole() throws Exception {
        MatchmakingClient.saveCurrentUser(profile("Anna", "Berg", "anna@example.org", "7"));

        UserProfile loaded = loadAfterRestart();
        // A profile saved before registering has no id yet, but its other fields still load.
        assertNull(loaded.getId());
        assertEquals("Anna", loaded.getFirstName());
        assertEquals(Arrays.asList("7"), loaded.themes.get("T1").getTheme("offer"));
    }

    private UserProfile loadAfterRestart() throws Exception {
        // a new start of the app has no user in memory
        Field cached = MatchmakingClient.class.getDeclaredField("currentUser");
        cached.setAccessible(true);
        cached.set(null, null);
        return MatchmakingClient.loadCurrentUser(activity);
    }
}
