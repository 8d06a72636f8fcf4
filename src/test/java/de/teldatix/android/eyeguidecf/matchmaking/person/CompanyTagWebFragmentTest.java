/*
 * Checks that CompanyTagWebFragment shows the companies from a CompanyTaggingServer that are
 * tagged with the current user's themes, and how it routes links. openPage runs before each test:
 * it adds two companies tagged t1 and t2 on the server, puts only company 7 into the firmen table,
 * saves a user whose theme F offers t1, and shows the fragment with the server's address.
 * stopServer stops the server after each test.
 */
package de.teldatix.android.eyeguidecf.matchmaking.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchmakingClient;
import de.teldatix.android.eyeguidecf.guide2015.profile.ThemeSet;
import de.teldatix.android.eyeguidecf.guide2015.profile.UserProfile;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import server.CompanyTaggingServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyTagWebFragmentTest {

    private CompanyTaggingServer server;
    private CompanyTagWebFragment page;

    @Before
    public void openPage() throws Exception {
        server = new CompanyTaggingServer();
        server.addCompany("7", "Acme Pumps", "t1");
        server.addCompany("8", "Bolt Works", "t2");
        // Only company 7 is in the local guide table, and that decides which company link becomes
        // an exhibitor link.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO firmen (ID, NAME) VALUES ('7', 'Acme Pumps')");
        UserProfile user = new UserProfile();
        user.setId("1");
        ThemeSet themes = new ThemeSet();
        themes.setTheme("offer", Arrays.asList("t1"));
        // The user's F theme offers only t1, so only Acme Pumps, tagged t1, should be listed.
        user.themes.put("F", themes);
        MatchmakingClient.saveCurrentUser(user);
        page = LinkHostActivity.show(new CompanyTagWebFragment(), server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheCompaniesTaggedWithTheThemesAndOpensThem() throws Exception {
        final ShadowWebView web = shadowOf((WebView) page.getView());
        // Starting the page loads the list asynchronously, and the test waits until the shadow has
        // recorded a loadDataWithBaseURL call.
        page.onPageStarted((WebView) page.getView(), server.getUrl());
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return web.getLastLoadDataWithBaseURL() != null;
            }
        });
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Acme Pumps"));
        assertFalse(html.contains("Bolt Works"));
        // The base URL is the server's address, so relative links in the HTML resolve against the
        // server.
        assertEquals(server.getUrl(), web.getLastLoadDataWithBaseURL().baseUrl);

        LinkHostActivity host = (LinkHostActivity) page.getActivity();
        assertTrue(page.shouldOverrideUrlLoading((WebView) page.getView(), Uri.parse(server.getUrl() + "company/7")));
        assertEquals("egcf://exhibitor?id=7", host.opened.get(0));
    }

    @Test
    public void aCompanyOutsideTheGuideStaysOnThePageAndOtherHostsGoToTheRouter() {
        LinkHostActivity host = (LinkHostActivity) page.getActivity();
        // Company 8 is not in firmen, so the call returns false and the WebView loads it; the
        // other host's link is handed on, and opened holds only that link.
        assertFalse(page.shouldOverrideUrlLoading((WebView) page.getView(), Uri.parse(server.getUrl() + "company/8")));
        assertTrue(page.shouldOverrideUrlLoading((WebView) page.getView(), Uri.parse("https://fair.example/news")));
        assertEquals(Arrays.asList("https://fair.example/news"), host.opened);
    }
}
