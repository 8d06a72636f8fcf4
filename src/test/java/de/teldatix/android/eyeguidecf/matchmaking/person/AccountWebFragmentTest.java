package de.teldatix.android.eyeguidecf.matchmaking.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth20Service;

import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.guide2015.auth.AccountAuth;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchmakingClient;
import de.teldatix.android.eyeguidecf.guide2015.profile.UserProfile;
import de.teldatix.android.eyeguidecf.guide2015.ui.filter.FilterDialog;
import de.teldatix.android.eyeguidecf.util.ContactUtils;

import ezvcard.VCard;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AccountPortalServer;
import server.LinkedInApiServer;
import server.MatchmakingServer;

@RunWith(RobolectricTestRunner.class)
public class AccountWebFragmentTest {

    /**
     * The address the fragment is shown with, and also the return_url that the portal's authorize
     * link must carry.
     */
    private static final String PAGE = "egcf://app/account.html";

    @Test
    public void theAccountPortalSignsInAndGivesTheAccount() throws Exception {
        AccountPortalServer portal = new AccountPortalServer("eyeguide-app");
        try {
            portal.addAccount("anna", "Anna", "Berg", "ACME", "anna@example.org");
            // Configured before the page is shown, so the authorize link checked below starts with
            // the portal's address.
            TestSupport.configure("account_url", portal.getUrl());
            AccountWebFragment page = LinkHostActivity.show(new AccountWebFragment(), PAGE);
            // The page handles the mybookfair link itself (returns true) and hands the authorize
            // address to the host, which records it as the first entry of opened.
            assertTrue(page.shouldOverrideUrlLoading((WebView) page.getView(), Uri.parse("egcf://app/mybookfair")));
            String authorize = ((LinkHostActivity) page.getActivity()).opened.get(0);
            assertTrue(authorize.startsWith(portal.getUrl() + "authorize?"));
            assertEquals(PAGE, Uri.parse(authorize).getQueryParameter("return_url"));

            // the visitor signs in on the portal's page, which sends the code back to the page
            HttpURLConnection signIn = (HttpURLConnection) new URL(authorize).openConnection();
            // Redirects are not followed, so the Location header that points back at PAGE can be
            // read directly.
            signIn.setInstanceFollowRedirects(false);
            signIn.setDoOutput(true);
            OutputStream out = signIn.getOutputStream();
            // Posting user=anna signs in as the account added above.
            out.write("user=anna".getBytes("UTF-8"));
            out.close();
            Uri back = Uri.parse(signIn.getHeaderField("Location"));
            assertTrue(back.toString().startsWith(PAGE + "?callback="));
            // The callback parameter is itself a URI, and the authorization code sits in that
            // inner URI's code parameter.
            String code = Uri.parse(back.getQueryParameter("callback")).getQueryParameter("code");

            // The code is exchanged for a token through the app's own AccountAuth builder and API,
            // and that token signs a GET to auth/profile; ContactUtils.toVCard then joins first
            // and last name into "Anna Berg".
            OAuth20Service service = AccountAuth.createServiceBuilder().build(AccountAuth.getApi());
            OAuthRequest request = new OAuthRequest(Verb.GET, portal.getUrl() + "auth/profile");
            service.signRequest(service.getAccessToken(code), request);
            VCard card = ContactUtils.toVCard(new JSONObject(service.execute(request).getBody()));
            assertEquals("Anna Berg", card.getFormattedName().getValue());
            assertEquals("ACME", card.getOrganization().getValues().get(0));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void linkedInSignInRegistersTheMembersProfile() throws Exception {
        MatchmakingServer matchmaking = new MatchmakingServer();
        LinkedInApiServer linkedIn = new LinkedInApiServer();
        try {
            TestSupport.configure("matchmaking_url", matchmaking.getUrl());
            TestSupport.configure("linkedin_api_url", linkedIn.getUrl());
            // Member JSON in the LinkedIn profile shape; the first entry of positions.values
            // supplies the title and company checked below.
            linkedIn.setMember(new JSONObject("{\"id\":\"x1\",\"firstName\":\"Cara\",\"lastName\":\"Dorn\",\"emailAddress\":\"cara@example.org\","
                    + "\"publicProfileUrl\":\"https://in.example/cara\",\"positions\":{\"values\":[{\"title\":\"CTO\",\"company\":{\"name\":\"Dorn AG\"}}]}}"));
            final AccountWebFragment page = LinkHostActivity.show(new AccountWebFragment(), PAGE);
            // Registration finishes asynchronously, so the test waits until the stored current
            // user has first name Cara and an id.
            assertTrue(page.shouldOverrideUrlLoading((WebView) page.getView(), Uri.parse("egcf://app/linkedin")));
            TestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    UserProfile user = MatchmakingClient.loadCurrentUser(page.getContext());
                    return user != null && "Cara".equals(user.getFirstName()) && user.getId() != null;
                }
            });
            // Looks up the registered user on the server by the stored id; email, organization and
            // title must all come from the member JSON.
            VCard card = matchmaking.getUser(MatchmakingClient.loadCurrentUser(page.getContext()).getId()).vcard;
            assertEquals("cara@example.org", card.getEmails().get(0).getValue());
            assertEquals("Dorn AG", card.getOrganization().getValues().get(0));
            assertEquals("CTO", card.getTitles().get(0).getValue());
        } finally {
            matchmaking.stop();
            linkedIn.stop();
        }
    }

    @Test
    public void aFilterChoiceBecomesTheThemesAndIsRegistered() throws Exception {
        final MatchmakingServer matchmaking = new MatchmakingServer();
        try {
            TestSupport.configure("matchmaking_url", matchmaking.getUrl());
            // INSERT OR REPLACE keeps the insert from failing if these ids already exist; F is a
            // top-level theme with children t1 and t2.
            DatabaseHelper.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO themen (ID, TITEL, OBERTHEMA_ID) VALUES "
                    + "('F', 'Industries', NULL), ('t1', 'Pumps', 'F'), ('t2', 'Valves', 'F')");
            UserProfile user = new UserProfile();
            user.setId("1");
            user.setFirstName("Ben");
            user.setEmail("ben@example.org");
            // Saved with id "1", so the later registration is looked up under that id on the
            // server.
            MatchmakingClient.saveCurrentUser(user);
            final AccountWebFragment page = LinkHostActivity.show(new AccountWebFragment(), PAGE);

            // The filter link for theme F and type offer opens a FilterDialog, found as the latest
            // dialog.
            assertTrue(page.shouldOverrideUrlLoading((WebView) page.getView(), Uri.parse("egcf://app/filter?id=F&type=offer")));
            FilterDialog dialog = (FilterDialog) ShadowDialog.getLatestDialog();
            // The dialog's content holds the list at child 0 and the button at child 1; checking
            // row 1 and clicking the button yields t2 below.
            ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            ((ListView) layout.getChildAt(0)).setItemChecked(1, true);
            ((Button) layout.getChildAt(1)).performClick();

            // The choice is stored on the local user at once under F and offer, while the server
            // copy arrives later and is awaited.
            assertEquals("t2", MatchmakingClient.loadCurrentUser(page.getContext()).themes.get("F").getTheme("offer").get(0));
            TestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    return matchmaking.getUser("1") != null;
                }
            });
            // The server received the themes as F mapping offer to ["t2"].
            assertEquals("[\"t2\"]", matchmaking.getUser("1").themes.getJSONObject("F").getJSONArray("offer").toString());
        } finally {
            matchmaking.stop();
        }
    }
}
