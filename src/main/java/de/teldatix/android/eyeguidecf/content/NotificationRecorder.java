/*
 * Appends one JSON object per notification to a JSON array kept as a string in the app's
 * preferences under NOTIFICATIONS. Each call reads the whole array, adds an entry stamped with the
 * current time, and writes the array back.
 */
package de.teldatix.android.eyeguidecf.content;

import android.content.SharedPreferences;
import android.net.Uri;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.IntentExtra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a log of the notifications the app has built, in its preferences.
 */
public class NotificationRecorder {

    public static final String NOTIFICATIONS = "notifications";

    /**
     * Synchronized on the class so two calls can't both read the same array and lose an entry;
     * apply() updates the in-memory preferences at once.
     */
    public static synchronized void record(String title, String text, Uri uri, IntentExtra[] extras, String category, int visibility) {
        SharedPreferences prefs = EyeGuideCFApp.getInstance().getPrefs();
        try {
            JSONArray log = new JSONArray(prefs.getString(NOTIFICATIONS, "[]"));
            JSONObject entry = new JSONObject();
            entry.put("time", System.currentTimeMillis());
            entry.put("title", title);
            entry.put("text", text);
            // JSONObject.put with a null value removes the key, so a null uri, title or text
            // leaves that field out.
            entry.put("uri", uri != null ? uri.toString() : null);
            if (extras != null) {
                JSONObject values = new JSONObject();
                for (IntentExtra extra : extras) {
                    values.put(extra.getKey(), extra.getValue());
                }
                entry.put("extras", values);
            }
            entry.put("category", category);
            entry.put("visibility", visibility);
            log.put(entry);
            prefs.edit().putString(NOTIFICATIONS, log.toString()).apply();
        } catch (JSONException e) {
            AppLog.logError(e);
        }
    }
}
