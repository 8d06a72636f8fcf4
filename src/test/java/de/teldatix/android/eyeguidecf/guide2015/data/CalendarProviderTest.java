/*
 * Tests favourite syncing in CalendarProvider against a local FavSyncServer, whose URL is set as
 * "favsync_url" before each test. The device starts with favourites firma/1 and vortrag/2. Syncs
 * run asynchronously and report through ActionListener. Result records an outcome code, and await
 * polls through TestSupport.await until a code is set, then returns it. Tests cover password
 * login, email-only login with a confirmation link, a token taken from the login page's redirect,
 * and a stopped server.
 */
package de.teldatix.android.eyeguidecf.guide2015.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import de.teldatix.android.eyeguidecf.TestSupport;
import com.github.scribejava.core.model.OAuth2AccessToken;

import de.teldatix.android.eyeguidecf.guide2015.sync.ActionListener;
import de.teldatix.android.eyeguidecf.guide2015.sync.GuideLoader;

import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.FavSyncServer;

@RunWith(RobolectricTestRunner.class)
public class CalendarProviderTest {

    /**
     * A new server for each test, stopped in tearDown.
     */
    private FavSyncServer server;

    /** How a sync ended: -1 for success, else the status code. */
    static class Result implements ActionListener {
        /**
         * Stays null until a callback arrives; await polls for this field.
         */
        Integer code;
        Exception error;

        public void onSyncSuccess() {
            // -1 cannot clash with an HTTP status code.
            code = -1;
        }

        public void onSyncError(Exception e, int statusCode) {
            error = e;
            // A connection failure is expected to report 0 here, together with the exception.
            code = statusCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new FavSyncServer();
        TestSupport.configure("favsync_url", server.getUrl());
        FavoritesStore.save(favorites("firma/1", "vortrag/2"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns each "type/id" key into {type, id}; a key without "/" throws
     * ArrayIndexOutOfBoundsException on the second split.
     */
    private static JSONArray favorites(String... keys) throws Exception {
        JSONArray list = new JSONArray();
        for (String key : keys) {
            list.put(new JSONObject().put("type", key.split("/")[0]).put("id", key.split("/")[1]));
        }
        return list;
    }

    private static int sync(String user, String pass) throws Exception {
        // A fresh Result for every call, so a code left from an earlier sync cannot end this wait.
        final Result result = new Result();
        CalendarProvider.getInstance().syncFavorites(user, pass, result);
        return await(result);
    }

    private static int sync(OAuth2AccessToken token) throws Exception {
        final Result result = new Result();
        CalendarProvider.getInstance().startSync(token, result);
        return await(result);
    }

    private static int await(final Result result) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return result.code != null;
            }
        });
        return result.code;
    }

    @Test
    public void syncMergesTheDevicesFavouritesWithTheAccounts() throws Exception {
        FavSyncServer.Account account = server.addAccount("anna", "secret", "vortrag/2", "firma/3");

        // Two local favourites and two on the account, one of them shared, merge into three.
        assertEquals(-1, sync("anna", "secret"));

        // The local list keeps the device's order and appends the account's new favourite; the
        // shared one appears once.
        assertEquals(favorites("firma/1", "vortrag/2", "firma/3").toString(), FavoritesStore.load().toString());
        // The server account ends with the same three keys in the same order.
        assertEquals(Arrays.asList("firma/1", "vortrag/2", "firma/3"), account.favorites);
    }

    @Test
    public void wrongUnknownOrLockedCredentialsAre401AndKeepTheFavourites() throws Exception {
        server.addAccount("anna", "secret", "firma/3");
        server.addAccount("bert", "secret").locked = true;

        assertEquals(401, sync("anna", "wrong"));
        assertEquals(401, sync("nobody", "secret"));
        assertEquals(401, sync("bert", "secret"));
        // After three failed syncs the local favourites are unchanged.
        assertEquals(favorites("firma/1", "vortrag/2").toString(), FavoritesStore.load().toString());
    }

    @Test
    public void emailOnlyLoginMailsFirstAndKnowsUnknownAndLockedAccounts() throws Exception {
        // In email-only mode the password is passed as an empty string.
        TestSupport.configure("favsync_email_only", "true");
        FavSyncServer.Account account = server.addAccount("anna@example.org", "secret", "firma/3");
        server.addAccount("bert@example.org", "secret").locked = true;

        // Unknown address gives 404, a locked account gives 401, a known but unconfirmed one gives
        // 204 and sends one mail.
        assertEquals(404, sync("nobody@example.org", ""));
        assertEquals(401, sync("bert@example.org", ""));
        assertEquals(204, sync("anna@example.org", ""));
        assertEquals(1, account.mailsSent);

        // the link of the mail confirms the account
        new OkHttpClient().newCall(new Request.Builder().url(server.getUrl() + "confirm?user=anna%40example.org").build()).execute().close();
        assertEquals(-1, sync("anna@example.org", ""));
        // After confirmation the sync merges to three favourites.
        assertEquals(3, FavoritesStore.load().length());
    }

    @Test
    public void theLoginPagesRedirectGivesATokenThatSyncsTheAccount() throws Exception {
        server.addAccount("anna", "secret", "firma/3");
        // Redirects are not followed, so the login response's Location header can be read.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        Response login = client.newCall(new Request.Builder().url(server.getUrl() + "login")
                .post(new FormBody.Builder().add("user", "anna").add("pass", "secret").build()).build()).execute();
        login.close();

        // GuideLoader.load turns the redirect target into the token handed to startSync.
        assertEquals(-1, sync(GuideLoader.load(login.header("Location"))));
        assertEquals(3, FavoritesStore.load().length());
        // The plain login URL gives no token.
        assertNull(GuideLoader.load(server.getUrl() + "login"));
        // A token the server never issued is rejected with 401.
        assertEquals(401, sync(new OAuth2AccessToken("made-up")));
    }

    @Test
    public void noServerIsAConnectionError() throws Exception {
        // Stopped before the sync starts, so the request fails to connect.
        server.stop();
        Result result = new Result();
        CalendarProvider.getInstance().syncFavorites("anna", "secret", result);
        assertEquals(0, await(result));
        assertNotNull(result.error);
    }
}
