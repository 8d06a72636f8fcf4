package de.teldatix.android.eyeguidecf.guide2015.entitylist.controller;

/**
 * The screen that shows what a list controller loads.
 */
public interface DataLoadListener {

    void onDataLoadStarted(RoundTripItem.LoadType loadType);

    void onDataLoaded();

    void onDataLoadError(Exception ex);
}
