/*
 * Runs an action named by one of the app's links and reports whether it exists. Only "sync" is
 * known: it asks CalendarProvider to sync the favourites for the login and password, and a
 * listener shows a toast with the outcome. The toast context comes from the current fragment, or
 * from the application when there is no fragment or it has no context.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.sync.ActionListener;

/**
 * The actions of the app's links egcf://[user:password@]action/NAME?login=USER.
 * "sync" syncs the favourites with the account of login and password.
 */
public class UrlActions {

    /** Runs the action; false if there is none of that name. */
    public static boolean execute(String action, String password, String login, BaseFragment current) {
        // The listener keeps this context and uses it whenever the sync reports back, so it needs
        // a context that is still there even if no fragment is attached.
        final Context context = current != null && current.getContext() != null
                ? current.getContext() : EyeGuideCFApp.getInstance();
        if ("sync".equals(action)) {
            CalendarProvider.getInstance().syncFavorites(login, password, new ActionListener() {
                @Override
                public void onSyncSuccess() {
                    Toast.makeText(context, R.string.fav_sync_ok, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSyncError(Exception e, int statusCode) {
                    // Status 401 shows the wrong-credentials message; any other failure shows the
                    // connection message.
                    Toast.makeText(context, statusCode == 401 ? R.string.http_incorrect_credentials
                            : R.string.http_connection_exception, Toast.LENGTH_SHORT).show();
                }
            });
            // True is returned as soon as the sync has been asked for; its outcome only arrives
            // through the listener.
            return true;
        }
        AppLog.debug("unknown action " + action);
        return false;
    }
}
