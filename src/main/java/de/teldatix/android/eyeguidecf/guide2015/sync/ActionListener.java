package de.teldatix.android.eyeguidecf.guide2015.sync;

/**
 * Hears how a favourites sync ended.
 */
public interface ActionListener {

    void onSyncSuccess();

    /**
     * @param e the failure, or null when the server answered
     * @param statusCode the server's HTTP status, 0 when there was no answer
     */
    void onSyncError(Exception e, int statusCode);
}
