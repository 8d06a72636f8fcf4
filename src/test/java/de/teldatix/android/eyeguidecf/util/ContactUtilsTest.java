/*
 * Tests ContactUtils and UserProfile conversions between profiles, portal and LinkedIn JSON and
 * vCards through ez-vcard. Also tests the parsing of match lists, and loadUserData registering a
 * user on a local MatchmakingServer.
 */
package de.teldatix.android.eyeguidecf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchProfile;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchmakingClient;
import de.teldatix.android.eyeguidecf.guide2015.profile.UserProfile;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.MatchmakingServer;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {

    @Test
    public void aProfileGoesToAVCardAndBack() {
        UserProfile user = new UserProfile();
        user.setFirstName("Anna");
        user.setLastName("Berg");
        user.setCompany("ACME");
        user.setEmail("anna@example.org");
        user.setPosition("Buyer");
        user.setWeb("https://acme.example");
        user.setPhone("+49 30 1234");
        user.setPhoto("AQID");

        UserProfile copy = new UserProfile();
        // Round trip: the profile is written as vCard text and parsed back with ez-vcard, and the
        // first card fills a fresh profile; getFullName joins first and last name.
        copy.fillFromVCard(Ezvcard.parse(user.toVCard()).first());
        assertEquals("Anna", copy.getFirstName());
        assertEquals("Berg", copy.getLastName());
        assertEquals("Anna Berg", copy.getFullName());
        assertEquals("ACME", copy.getCompany());
        assertEquals("anna@example.org", copy.getEmail());
        assertEquals("Buyer", copy.getPosition());
        assertEquals("https://acme.example", copy.getWeb());
        assertEquals("+49 30 1234", copy.getPhone());
        // The trim makes the comparison ignore whitespace around the photo data read back from the
        // card.
        assertEquals("AQID", copy.getPhoto().trim());
    }

    @Test
    public void portalAndLinkedInUsersBecomeVCards() throws JSONException {
        // Portal JSON nests the user under data.user with prename and surname, which are joined
        // into the formatted name.
        VCard portal = ContactUtils.toVCard(new JSONObject(
                "{\"data\":{\"user\":{\"prename\":\"Ben\",\"surname\":\"Cole\",\"company\":\"Cole GmbH\",\"email\":\"ben@example.org\"}}}"));
        assertEquals("Ben Cole", portal.getFormattedName().getValue());
        assertEquals("Cole GmbH", portal.getOrganization().getValues().get(0));
        assertEquals("ben@example.org", portal.getEmails().get(0).getValue());

        // The first position supplies the title and organization, and publicProfileUrl becomes the
        // first URL.
        VCard linkedIn = ContactUtils.toLinkedInVCard(new JSONObject(
                "{\"firstName\":\"Cara\",\"lastName\":\"Dorn\",\"emailAddress\":\"cara@example.org\",\"publicProfileUrl\":\"https://in.example/cara\","
                        + "\"positions\":{\"values\":[{\"title\":\"CTO\",\"company\":{\"name\":\"Dorn AG\"}}]}}"));
        assertEquals("Cara", linkedIn.getStructuredName().getGiven());
        assertEquals("CTO", linkedIn.getTitles().get(0).getValue());
        assertEquals("Dorn AG", linkedIn.getOrganization().getValues().get(0));
        assertEquals("https://in.example/cara", linkedIn.getUrls().get(0).getValue());
    }

    @Test
    public void parsesMatchesWithBothThemeForms() throws JSONException {
        // Theme A uses the object form with offer and search lists, and theme B a bare array that
        // appears as the default theme; match_requested true surfaces as favorite and a JSON null
        // photo as null.
        List<MatchProfile> matches = ContactUtils.parseContacts("[{\"id\":\"5\",\"fullname\":\"Ben Cole\",\"title\":\"Buyer\","
                + "\"organization\":\"Cole GmbH\",\"photo\":null,\"match_requested\":true,"
                + "\"themes\":{\"A\":{\"offer\":[\"1\"],\"search\":[\"2\"]},\"B\":[\"3\"]}}]");
        MatchProfile ben = matches.get(0);
        assertEquals("Buyer", ben.getPosition());
        assertEquals("Cole GmbH", ben.getCompany());
        assertEquals(null, ben.getPhoto());
        assertTrue(ben.favorite);
        assertEquals("2", ben.themes.get("A").getTheme("search").get(0));
        assertEquals("3", ben.themes.get("B").getDefaultTheme().get(0));
    }

    @Test(expected = JSONException.class)
    public void aMatchWithoutThemesFailsTheList() throws JSONException {
        // An entry without themes makes the whole call throw rather than being skipped.
        ContactUtils.parseContacts("[{\"id\":\"5\"}]");
    }

    @Test
    public void loadUserDataRegistersAndKeepsTheId() throws Exception {
        MatchmakingServer server = new MatchmakingServer();
        try {
            TestSupport.configure("matchmaking_url", server.getUrl());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // A one-element array lets the anonymous callback store its result; onError stores
            // "error" so the wait ends on failure too.
            final String[] result = new String[1];
            // The vCard is built from JSON holding only prename and email, then written to text.
            ContactUtils.loadUserData(activity, ContactUtils.toVCard(new JSONObject("{\"prename\":\"Ben\",\"email\":\"ben@example.org\"}")).write(),
                    new MatchmakingClient.ResponseCallback() {
                        public void onSuccess(String response) {
                            result[0] = response;
                        }

                        public void onError(Exception e) {
                            result[0] = "error";
                        }
                    });
            TestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    return result[0] != null;
                }
            });
            // The id stored on the current user is the one the server registered, and it finds the
            // user with given name Ben.
            String id = MatchmakingClient.loadCurrentUser(activity).getId();
            assertEquals("Ben", server.getUser(id).vcard.getStructuredName().getGiven());
        } finally {
            server.stop();
        }
    }
}
