package de.teldatix.android.eyeguidecf.guide2015.entitylist.controller;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchProfile;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchmakingClient;
import de.teldatix.android.eyeguidecf.guide2015.profile.UserProfile;
import de.teldatix.android.eyeguidecf.util.ContactUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The controller of the match list, egcf://app/list or egcf://app/recommend: the current user's
 * matches, which the matchmaking server finds by the user's themes. They are kept in the user's
 * matches, the text filter narrows them by name, and a tapped one opens egcf://app/match/ID.
 */
public class MatchListController extends RoundTripItem {

    public MatchListController(Uri uri, DataLoadListener listener, String title) {
        super(uri, listener, title, null, null, null, null, null);
    }

    /** Fetches the matches anew, unless the text filter narrows those the user keeps, or there is no user. */
    @Override
    protected void load(LoadType type) {
        final UserProfile user = MatchmakingClient.loadCurrentUser(EyeGuideCFApp.getInstance());
        if (user == null || type == LoadType.ALPHA_FILTER) {
            super.load(type);
            return;
        }
        pause();
        listener.onDataLoadStarted(type);
        task = MatchmakingClient.fetchMatches(EyeGuideCFApp.getInstance(), false, new MatchmakingClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    user.matches = ContactUtils.parseContacts(result);
                    MatchListController.super.load(LoadType.ALPHA_FILTER);
                } catch (JSONException e) {
                    listener.onDataLoadError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onDataLoadError(e);
            }
        }, user, MatchmakingClient.contactStore, true);
    }

    /** The current user's matches whose name holds the filter text. */
    @Override
    protected ArrayList<Object> loadRows() {
        ArrayList<Object> rows = new ArrayList<Object>();
        UserProfile user = MatchmakingClient.loadCurrentUser(EyeGuideCFApp.getInstance());
        for (MatchProfile match : user != null ? user.matches : new ArrayList<MatchProfile>()) {
            if (TextUtils.isEmpty(filterText) || match.toString().toLowerCase().contains(filterText.toLowerCase())) {
                rows.add(match);
            }
        }
        return rows;
    }

    @Override
    public Uri getItemUri(ListEntry entry) {
        return Uri.parse(StringUtils.APP_SCHEME + "://" + EyeGuideCFApp.getInstance().appHost + "/match/" + entry.getId());
    }
}
