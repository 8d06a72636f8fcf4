/*
 * Tests of the detail screen of talk v1, with a local ReviewServer whose address is written into
 * the review_url setting before each test. open() rewrites the talk's begin and end relative to
 * the current time before starting the activity, which sets where "now" falls in the hour-long
 * talk. rate, row and send tap stars, read the first row of a section and submit the reviews. The
 * server is polled or checked afterwards for what reached it. Each test gets a new server, which
 * tearDown stops.
 */
package de.teldatix.android.eyeguidecf.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.GuideData;
import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.browser.UrlDetailFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.FavoritesStore;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.ReviewServer;

@RunWith(RobolectricTestRunner.class)
public class TalkDetailFragmentTest {

    private ReviewServer server;
    private EgcfFragmentActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        GuideData.insert();
        server = new ReviewServer();
        // Points the app's review uploads at this test's server.
        TestSupport.configure("review_url", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens talk v1, begun minutes ago, lasting an hour. */
    private void open(int minutesAgo) {
        // For example, open(40) makes the talk begin 40 minutes ago and end 20 minutes from now.
        long begin = System.currentTimeMillis() - minutesAgo * GuideData.MINUTE;
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE vortraege SET BEGINN = ?, ENDE = ? WHERE ID = 'v1'",
                new Object[]{begin, begin + 60 * GuideData.MINUTE});
        // Started after the update, so the screen reads the rewritten times.
        activity = GuideData.start();
        root = GuideData.open(activity, "egcf://session?id=v1", TalkDetailFragment.class).getView();
    }

    /** Taps the last star of the review item at the index, which rates it 5. */
    private void rate(int item) {
        LinearLayout reviews = (LinearLayout) root.findViewById(R.id.talk_details_reviews_container);
        // Child 0 of the reviews container is skipped, so review item 0 is child 1.
        View star = reviews.getChildAt(1 + item).findViewById(R.id.detail_view_review_star5);
        int[] xy = new int[2];
        star.getLocationOnScreen(xy);
        // A single ACTION_DOWN one pixel inside the star's right and top edges, in screen
        // coordinates.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0] + star.getWidth() - 1, xy[1] + 1, 0));
    }

    /** The text of the container's first row. */
    private String row(int container) {
        // Child 0 is skipped here as well, so child 1 is the container's first row.
        View row = ((LinearLayout) root.findViewById(container)).getChildAt(1);
        return ((TextView) row.findViewById(R.id.detail_view_item_text)).getText().toString();
    }

    private void send() {
        root.findViewById(R.id.talk_details_reviews_button).performClick();
        // Runs whatever the click posted, such as an error dialog or the start of the upload,
        // before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheTalkMarksItAndSendsItsReviewToTheServer() throws Exception {
        // A long text gives the screen the more-info link tapped at the end of this test.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("UPDATE vortraege SET LANGTEXT = 'More' WHERE ID = 'v1'");
        // Forty minutes into the hour-long talk is past both the halfway point and half an hour
        // after the begin, so reviewing is open.
        open(40);
        assertEquals("Anvil physics", ((Button) root.findViewById(R.id.talk_details_title)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.talk_details_begin).getVisibility());
        assertEquals("Falling", row(R.id.talk_details_sub_talks_container).split("\n")[0]);
        assertEquals("Acme", row(R.id.talk_details_host_container));
        assertEquals("Bolt", row(R.id.talk_details_sponsor_container));

        // A calendar is added before the talk is marked, and marking it then brings up the
        // reminder hint.
        GuideData.addCalendar();
        root.findViewById(R.id.talk_details_title).performClick();
        assertTrue(FavoritesStore.isFavorite("vortrag", "v1"));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(root.getContext().getString(R.string.reminder_text), shadowOf(hint).getMessage().toString());
        hint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Closing the hint with the negative button stores the reminderHintShown flag.
        assertTrue(EyeGuideCFApp.getInstance().getFlag("reminderHintShown", false));

        rate(0);
        rate(1);
        ((EditText) root.findViewById(R.id.talk_details_reviews_comment_edit_text)).setText("Heavy stuff");
        send();
        // The upload finishes asynchronously, so the test waits until the server holds one review
        // for v1.
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.getReviews("v1").length() == 1;
            }
        });
        JSONObject review = server.getReviews("v1").getJSONObject(0);
        // Both items were rated with the fifth star, so the ratings are [5,5].
        assertEquals("[5,5]", review.getJSONArray("ratings").toString());
        assertEquals("Heavy stuff", review.getString("comment"));
        // After a successful send the button is disabled.
        assertEquals(false, root.findViewById(R.id.talk_details_reviews_button).isEnabled());

        root.findViewById(R.id.talk_details_info_more).performClick();
        assertNotNull(GuideData.shown(activity, UrlDetailFragment.class));
    }

    @Test
    public void theReviewOpensHalfwayButAtMostHalfAnHourAfterTheBeginAndNeedsEveryItemRated() throws Exception {
        // At 35 minutes reviewing is already open, but only item 0 is rated, so the test expects
        // the second error text.
        open(35);
        rate(0);
        send();
        assertDialog(R.string.talk_reviews_error_dialog2_text);

        // At 25 minutes the review is not open yet, so the first error text is expected and the
        // button stays enabled.
        open(25);
        rate(1);
        send();
        assertDialog(R.string.talk_reviews_error_dialog_text);
        assertEquals(true, root.findViewById(R.id.talk_details_reviews_button).isEnabled());
        // Gives a stray upload time to arrive before checking that nothing reached the server.
        Thread.sleep(200);
        assertEquals(0, server.getReviews("v1").length());
    }

    private void assertDialog(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(root.getContext().getString(message), shadowOf(dialog).getMessage().toString());
        // Dismissed, so the second check reads the dialog shown by the second send.
        dialog.dismiss();
    }
}
