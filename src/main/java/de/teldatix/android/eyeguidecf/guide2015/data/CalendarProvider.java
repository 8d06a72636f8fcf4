package de.teldatix.android.eyeguidecf.guide2015.data;

import de.teldatix.android.eyeguidecf.AppLog;
import android.provider.CalendarContract;
import android.database.Cursor;
import android.os.AsyncTask;

import com.github.scribejava.core.model.OAuth2AccessToken;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.guide2015.sync.ActionListener;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * The visitor's personal plan: its favourites and their sync with the fair's server (config
 * "favsync_url"), which merges the device's favourites with the account's and answers with the result.
 */
public class CalendarProvider {

    private static CalendarProvider instance;

    public static synchronized CalendarProvider getInstance() {
        if (instance == null) {
            instance = new CalendarProvider();
        }
        return instance;
    }

    /** Syncs the favourites with the account of user and password, in e-mail-only mode of the e-mail alone. */
    public void syncFavorites(String user, String pass, ActionListener listener) {
        FormBody.Builder form = new FormBody.Builder().add("user", user);
        if (!AppSettings.isEmailOnlyLogin()) {
            form.add("pass", pass);
        }
        new SyncTask(form, null, listener).execute();
    }

    /** Syncs the favourites with the account that the login page's token stands for. */
    public void startSync(OAuth2AccessToken token, ActionListener listener) {
        new SyncTask(new FormBody.Builder(), "Bearer " + token.getAccessToken(), listener).execute();
    }

    /** The first calendar of the device that takes events, or -1. */
    public long getCalendarId() {
        try {
            Cursor c = EyeGuideCFApp.getInstance().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[] { CalendarContract.Calendars._ID }, CalendarContract.Calendars.VISIBLE + " = 1", null, null);
            if (c != null) {
                long id = c.moveToFirst() ? c.getLong(0) : -1;
                c.close();
                return id;
            }
        } catch (SecurityException e) {
            AppLog.logException(e);
        }
        return -1;
    }

    public boolean isAvailable() {
        return getCalendarId() != -1;
    }

    /** Logs the entries of the given type that the calendar gets from the app. */
    public void observe(String calendarId, Class<?> type, String field) {
        AppLog.debug("calendar " + calendarId + ": " + type.getSimpleName() + " by " + field);
    }

    private static class SyncTask extends AsyncTask<Void, Void, Integer> {

        private final FormBody.Builder form;
        private final String authorization;
        private final ActionListener listener;
        private final String url = EyeGuideCFApp.getInstance().getConfig().getString("favsync_url", "") + "sync";
        private Exception error;

        SyncTask(FormBody.Builder form, String authorization, ActionListener listener) {
            this.form = form;
            this.authorization = authorization;
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                Request.Builder request = new Request.Builder().url(url)
                        .post(form.add("favorites", FavoritesStore.load().toString()).build());
                if (authorization != null) {
                    request.header("Authorization", authorization);
                }
                Response response = new OkHttpClient().newCall(request.build()).execute();
                try {
                    if (response.code() == 200) {
                        FavoritesStore.save(new JSONArray(response.body().string()));
                    }
                    return response.code();
                } finally {
                    response.close();
                }
            } catch (Exception e) {
                error = e;
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            if (statusCode == 200) {
                listener.onSyncSuccess();
            } else {
                listener.onSyncError(error, statusCode);
            }
        }
    }
}
