package de.teldatix.android.eyeguidecf.guide2015.entitylist.controller;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.calendar.CalendarEvent;

import java.util.ArrayList;

/**
 * Makes the controller of a favourites screen egcf://favoriteslist?type=...: the favourite exhibitors
 * ("companies"), or the favourite talks with the visitor's private events ("lectures").
 */
public class RoundTripLoader {

    private static final RoundTripLoader INSTANCE = new RoundTripLoader();

    public static RoundTripLoader getInstance() {
        return INSTANCE;
    }

    public RoundTripItem create(Uri uri, DataLoadListener listener) {
        if ("lectures".equals(uri.getQueryParameter("type"))) {
            return new RoundTripItem(uri, listener, ControllerFactory.title(uri, R.string.list_favourite_talks),
                    "SELECT * FROM (" + ControllerFactory.FAVOURITES + ") WHERE TYP = 'vortrag'", null, null, null, "POS") {
                @Override
                protected ArrayList<Object> loadRows() {
                    ArrayList<Object> rows = super.loadRows();
                    for (CalendarEvent event : CalendarProvider.getInstance().getPrivateEvents()) {
                        // with a filter text, the events whose title holds it, as the talks' filter
                        if (TextUtils.isEmpty(filterText) || event.getTitle() != null
                                && event.getTitle().toLowerCase().contains(filterText.toLowerCase())) {
                            rows.add(event);
                        }
                    }
                    return rows;
                }
            };
        }
        return ControllerFactory.favourites(uri, listener, ControllerFactory.title(uri, R.string.list_favourite_exhibitors), "TYP = 'firma'");
    }
}
