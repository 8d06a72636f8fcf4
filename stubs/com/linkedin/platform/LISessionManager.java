/*
 * Stand-in for the LinkedIn mobile SDK (com.linkedin.platform), which can't be had here: the
 * members the app calls, signing in at once and answering API requests from a local stand-in of
 * the profile API, whose address the configuration value "linkedin_api_url" gives.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {

    private static LISessionManager instance;

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /** Signs in with the scope; the listener hears of it on the main thread. */
    public void init(Activity activity, Scope scope, final AuthListener listener, boolean showGoToAppStoreDialog) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthSuccess();
            }
        });
    }
}
