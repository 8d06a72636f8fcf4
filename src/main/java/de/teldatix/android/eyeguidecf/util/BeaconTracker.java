/*
 * A lazily created singleton with two jobs. Usage events such as views, contacts, reminders,
 * ratings and comments only go to the debug log through track. Actions opened from beacons,
 * geofences, pushes and timed notifications are appended as JSON objects to an array kept in the
 * shared preferences under OPENED_ACTIONS. Each record is stamped with the venue last passed to
 * setVenueId.
 */
package de.teldatix.android.eyeguidecf.util;

import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;
import de.teldatix.android.eyeguidecf.guide2015.data.model.review.Review;
import de.teldatix.android.eyeguidecf.guide2015.data.model.base.Remindable;
import de.teldatix.android.eyeguidecf.AppLog;
import android.content.SharedPreferences;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows the beacons of the venue whose plan is shown, and the guide's usage statistics: what the
 * visitor viewed, exported and rated, which stand in for the fair's analytics service by going
 * to the app's log.
 */
public class BeaconTracker {

    private static BeaconTracker instance;

    /**
     * Copied into every opened-action record. It stays null until setVenueId is called.
     */
    private String venueId;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized BeaconTracker getInstance() {
        if (instance == null) {
            instance = new BeaconTracker();
        }
        return instance;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    private void track(String event, String detail) {
        AppLog.debug("track " + event + ": " + detail);
    }

    public void trackView(Remindable entry) {
        track("view", entry.getFavoriteType() + " " + entry.getId());
    }

    public void trackContact(Remindable entry) {
        track("contact", entry.getFavoriteType() + " " + entry.getId());
    }

    public void trackReminder(Session session) {
        track("reminder", session.getId());
    }

    public void trackRating(Review review, Session session, long rating) {
        // For example, session "s1", review "r2" and rating 4 log "track rating: s1 r2 4".
        track("rating", session.getId() + " " + review.getId() + " " + rating);
    }

    public void trackComment(Session session, String text) {
        // Only the session id is logged; the comment's text is not part of the detail.
        track("comment", session.getId());
    }

    // the actions opened from beacons, geofences, pushes and timed notifications

    /** The preference that keeps the log of opened actions. */
    public static final String OPENED_ACTIONS = "openedActions";

    public void onBeaconActionOpened(String actionId, String uri) {
        recordOpened("beacon", actionId, uri);
    }

    public void onGeofenceActionOpened(String actionId, String uri) {
        recordOpened("geofence", actionId, uri);
    }

    public void onPushActionOpened(String actionId, String uri) {
        recordOpened("push", actionId, uri);
    }

    public void onTimedNotificationOpened(String notificationId, String uri) {
        recordOpened("timed", notificationId, uri);
    }

    /**
     * Synchronized because each call reads, appends to and rewrites the whole array, and two
     * overlapping calls could otherwise lose an entry. A missing preference starts from "[]". A
     * stored value that is not a JSON array is logged as an error, and nothing is saved.
     */
    private synchronized void recordOpened(String kind, String id, String uri) {
        SharedPreferences prefs = EyeGuideCFApp.getInstance().getPrefs();
        try {
            JSONArray log = new JSONArray(prefs.getString(OPENED_ACTIONS, "[]"));
            // org.json drops a key whose value is null, so records made before a venue is set
            // carry no "venue" field.
            log.put(new JSONObject().put("kind", kind).put("id", id).put("uri", uri)
                    .put("venue", venueId).put("time", System.currentTimeMillis()));
            // apply saves in the background, but later reads of the same preferences already see
            // the new array.
            prefs.edit().putString(OPENED_ACTIONS, log.toString()).apply();
        } catch (JSONException e) {
            AppLog.logError(e);
        }
    }
}
