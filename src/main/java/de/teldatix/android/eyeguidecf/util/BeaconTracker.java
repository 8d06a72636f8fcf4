package de.teldatix.android.eyeguidecf.util;

import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;
import de.teldatix.android.eyeguidecf.guide2015.data.model.review.Review;
import de.teldatix.android.eyeguidecf.guide2015.data.model.base.Remindable;
import de.teldatix.android.eyeguidecf.AppLog;
/**
 * Follows the beacons of the venue whose plan is shown, and the guide's usage statistics: what the
 * visitor viewed, exported and rated, which stand in for the fair's analytics service by going
 * to the app's log.
 */
public class BeaconTracker {

    private static BeaconTracker instance;

    private String venueId;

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
        track("rating", session.getId() + " " + review.getId() + " " + rating);
    }

    public void trackComment(Session session, String text) {
        track("comment", session.getId());
    }
}
