/*
 * Checks the Notification that NotificationHelper.buildNotification builds: its content intent,
 * auto-cancel flag, EGCF channel, category and visibility. It also checks that the notification is
 * recorded as JSON in the app preferences under NotificationRecorder.NOTIFICATIONS. Both the
 * five-argument and the six-argument form are used.
 */
package de.teldatix.android.eyeguidecf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.content.NotificationRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void theNotificationOpensTheUriWithTheExtrasAndIsRecorded() throws Exception {
        // The URI is given with an upper-case scheme, and the intent's data string is asserted as
        // lower-case egcf.
        Notification notification = NotificationHelper.buildNotification("Talk", "Starts in 10 minutes",
                Uri.parse("EGCF://session/17"), new IntentExtra[]{new IntentExtra("beacon", "b1")}, "reminder");

        // The shadow returns the intent saved inside the content PendingIntent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("egcf://session/17", intent.getDataString());
        assertEquals("b1", intent.getStringExtra("beacon"));
        assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
        NotificationManager manager = (NotificationManager) EyeGuideCFApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Building the notification leaves a channel with id EGCF registered in the
        // NotificationManager.
        assertEquals("EGCF", manager.getNotificationChannel("EGCF").getId());

        // The record is read as a JSON array, "[]" if absent, and its first object carries the
        // title, the category and the extras.
        JSONObject recorded = new JSONArray(EyeGuideCFApp.getInstance().getPrefs().getString(NotificationRecorder.NOTIFICATIONS, "[]")).getJSONObject(0);
        assertEquals("Talk", recorded.getString("title"));
        assertEquals("reminder", recorded.getString("category"));
        assertEquals("b1", recorded.getJSONObject("extras").getString("beacon"));
    }

    @Test
    public void theNotificationCarriesTheCategoryAndVisibility() {
        // The six-argument form puts the given category and visibility on the notification.
        Notification notification = NotificationHelper.buildNotification("Talk", "Now", null, null, Notification.CATEGORY_EVENT, Notification.VISIBILITY_PUBLIC);
        assertEquals(Notification.CATEGORY_EVENT, notification.category);
        assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility);
    }

    @Test
    public void withoutAUriTheIntentCarriesOnlyTheExtras() {
        // With a null title, URI and category, the intent gets no action but still carries the
        // extra.
        Notification notification = NotificationHelper.buildNotification(null, "Hello", null, new IntentExtra[]{new IntentExtra("push", "p9")}, null);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(null, intent.getAction());
        assertEquals("p9", intent.getStringExtra("push"));
    }
}
