/*
 * Keeps the visitor's favourites and works on them in several ways. A background task sends the
 * favourites to the sync server and, on success, stores the server's answer in their place. Other
 * methods reorder favourites in the database, read the device's calendar, and pack the favourites'
 * text and exhibitor pictures into a zip file. One lazily created instance holds a set of flags
 * that saveFavouriteOrder sets and consumeFlag clears, so list screens learn of a stored order
 * once.
 */
package de.teldatix.android.eyeguidecf.guide2015.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import com.github.scribejava.core.model.OAuth2AccessToken;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.controller.ControllerFactory;
import de.teldatix.android.eyeguidecf.guide2015.events.UpdateNotifier;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.calendar.CalendarEvent;
import de.teldatix.android.eyeguidecf.guide2015.sync.ActionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

    /**
     * Synchronized so that two threads calling first cannot each create an instance.
     */
    public static synchronized CalendarProvider getInstance() {
        if (instance == null) {
            instance = new CalendarProvider();
        }
        return instance;
    }

    /** Syncs the favourites with the account of user and password, in e-mail-only mode of the e-mail alone. */
    public void syncFavorites(String user, String pass, ActionListener listener) {
        // The user field is always sent; the password only when the login is not e-mail-only.
        FormBody.Builder form = new FormBody.Builder().add("user", user);
        if (!AppSettings.isEmailOnlyLogin()) {
            form.add("pass", pass);
        }
        // Without an Authorization header, the server knows the account only from the form fields.
        new SyncTask(form, null, listener).execute();
    }

    /** Syncs the favourites with the account that the login page's token stands for. */
    public void startSync(OAuth2AccessToken token, ActionListener listener) {
        // The form starts empty; the bearer header names the account, and the task adds the
        // favourites field.
        new SyncTask(new FormBody.Builder(), "Bearer " + token.getAccessToken(), listener).execute();
    }

    /** The first calendar of the device that takes events, or -1. */
    public long getCalendarId() {
        try {
            // Only visible calendars are queried, and the first row the provider returns is used.
            Cursor c = EyeGuideCFApp.getInstance().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[] { CalendarContract.Calendars._ID }, CalendarContract.Calendars.VISIBLE + " = 1", null, null);
            if (c != null) {
                // An empty result gives -1, as do a null cursor and a refused permission.
                long id = c.moveToFirst() ? c.getLong(0) : -1;
                c.close();
                return id;
            }
        } catch (SecurityException e) {
            // Reading calendars without the calendar permission throws SecurityException, which is
            // logged instead of passed on.
            AppLog.logException(e);
        }
        return -1;
    }

    public boolean isAvailable() {
        return getCalendarId() != -1;
    }

    /** Logs the entries of the given type that the calendar gets from the app. */
    public void observe(String calendarId, Class<?> type, String field) {
        // Only writes a debug line; nothing is registered.
        AppLog.debug("calendar " + calendarId + ": " + type.getSimpleName() + " by " + field);
    }

    private static class SyncTask extends AsyncTask<Void, Void, Integer> {

        private final FormBody.Builder form;
        private final String authorization;
        private final ActionListener listener;
        /**
         * Read once, when the task is built, on the calling thread.
         */
        private final String url = EyeGuideCFApp.getInstance().getConfig().getString("favsync_url", "") + "sync";
        /**
         * Set only when sending or parsing throws; after a non-200 answer it stays null, so
         * onSyncError may get a null error along with the status.
         */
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
                // A blocking call, which is acceptable because doInBackground runs off the main
                // thread.
                Response response = new OkHttpClient().newCall(request.build()).execute();
                try {
                    if (response.code() == 200) {
                        // Only a 200 answer replaces the local favourites with the merged list. A
                        // body that is not a JSON array throws, and the catch below reports it.
                        FavoritesStore.save(new JSONArray(response.body().string()));
                    }
                    return response.code();
                } finally {
                    // Closes the response whether saving worked or threw.
                    response.close();
                }
            } catch (Exception e) {
                error = e;
                // 0 marks a failure with no HTTP status and reaches onSyncError as the type.
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            // Runs on the main thread, so the listener may touch views.
            if (statusCode == 200) {
                listener.onSyncSuccess();
            } else {
                listener.onSyncError(error, statusCode);
            }
        }
    }

    /** Set when the favourites' order was stored; the list screens end their edit on it. */
    public static final String FLAG_FAV_SORT_CHANGED = "fav_sort_changed";

    /**
     * Guarded by this object's monitor: consumeFlag is synchronized, and saveFavouriteOrder adds
     * inside a synchronized block.
     */
    private final Set<String> flags = new HashSet<String>();

    public void register(ListChangeListener listener) {
        UpdateNotifier.getInstance().register(listener);
    }

    public void unregister(ListChangeListener listener) {
        UpdateNotifier.getInstance().unregister(listener);
    }

    /** Whether the flag was set; it is cleared. */
    public synchronized boolean consumeFlag(String flag) {
        // remove is true only when the flag was present. After one save, the first caller gets
        // true and any later caller gets false.
        return flags.remove(flag);
    }

    /**
     * Stores the order of the favourites given by their keys "TYP:ID", all or a part of them: they
     * take the positions they held, in the new order. The list screens are told.
     */
    public void saveFavouriteOrder(List<String> keys) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        List<Integer> positions = new ArrayList<Integer>();
        for (String key : keys) {
            // A key such as "firma:42" splits with limit 2 into "firma" and "42", so a colon
            // inside the id stays part of the id.
            Cursor cursor = DatabaseHelper.getInstance().query("SELECT POSITION FROM favoriten WHERE TYP = ? AND ID = ?", key.split(":", 2));
            cursor.moveToFirst();
            positions.add(cursor.getInt(0));
            cursor.close();
        }
        // The positions the keys held are sorted and then handed out in key order. For keys A, B,
        // C at positions 5, 2, 9, A gets 2, B gets 5 and C gets 9. The other favourites keep their
        // slots.
        Collections.sort(positions);
        for (int i = 0; i < keys.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("POSITION", positions.get(i));
            db.update("favoriten", values, "TYP = ? AND ID = ?", keys.get(i).split(":", 2));
        }
        synchronized (this) {
            // Set before notifying, so a screen reacting to the notification can already consume
            // it.
            flags.add(FLAG_FAV_SORT_CHANGED);
        }
        UpdateNotifier.getInstance().notifyFavouritesChanged();
    }

    /** Whether the favourite of the key "TYP:ID" keeps its place. */
    public boolean isFavouriteLocked(String key) {
        Cursor cursor = DatabaseHelper.getInstance().query("SELECT GESPERRT FROM favoriten WHERE TYP = ? AND ID = ?", key.split(":", 2));
        try {
            // A missing row counts as unlocked; any nonzero GESPERRT means locked.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    /** The events of the visitor's calendar, the private entries beside the favourite talks. */
    public List<CalendarEvent> getPrivateEvents() {
        List<CalendarEvent> events = new ArrayList<CalendarEvent>();
        long calendarId = getCalendarId();
        // Without a usable calendar, nothing is queried.
        if (calendarId == -1) {
            return events;
        }
        try {
            Cursor cursor = EyeGuideCFApp.getInstance().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART},
                    CalendarContract.Events.CALENDAR_ID + " = ?", new String[]{String.valueOf(calendarId)}, CalendarContract.Events.DTSTART);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        events.add(new CalendarEvent(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure, including a refused permission, is logged, and the events read so far
            // are returned.
            AppLog.error(e);
        }
        return events;
    }

    /** The favourites as text: each one's title and, if it has one, its place or time. */
    public String getExportText() {
        StringBuilder text = new StringBuilder();
        // The favourites query is wrapped as a subquery, so its TITLE and SUBTITLE are read in its
        // POS order.
        Cursor cursor = DatabaseHelper.getInstance().query("SELECT TITLE, SUBTITLE FROM (" + ControllerFactory.FAVOURITES + ") ORDER BY POS");
        try {
            while (cursor.moveToNext()) {
                text.append(cursor.getString(0)).append('\n');
                // A null subtitle is left out. Each favourite ends with a blank line, and trim
                // drops the last one, so "A\nHall 1\n\nB\n\n" becomes "A\nHall 1\n\nB".
                if (cursor.getString(1) != null) {
                    text.append(cursor.getString(1)).append('\n');
                }
                text.append('\n');
            }
        } finally {
            cursor.close();
        }
        return text.toString().trim();
    }

    /** The pictures of the favourite exhibitors that the guide holds. */
    public List<File> getExportFiles() {
        List<File> files = new ArrayList<File>();
        // Only favourite companies that have a picture, in the favourites' own order.
        Cursor cursor = DatabaseHelper.getInstance().query("SELECT f.BILD FROM favoriten fav JOIN firmen f ON f.ID = fav.ID"
                + " WHERE fav.TYP = 'firma' AND f.BILD IS NOT NULL ORDER BY fav.POSITION");
        try {
            while (cursor.moveToNext()) {
                File file = FileStorage.INSTANCE.getImageFile(cursor.getString(0));
                // Pictures that getImageFile cannot supply are left out.
                if (file != null) {
                    files.add(file);
                }
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    public File getExportZipFile() {
        // The same path every time, so each export overwrites the last one.
        return new File(EyeGuideCFApp.getInstance().getCacheDir(), "favourites.zip");
    }

    /**
     * Writes the favourites' text and pictures into the export zip. A divisor above 1 scales the
     * pictures down by it on each side, as JPEG; otherwise they go in as they are.
     */
    public File createExportZip(int scaleDivisor, ProgressListener listener) throws Exception {
        List<File> files = getExportFiles();
        // One step for the text entry plus one for each picture; each step below adds 1.
        listener.onMaxSet(files.size() + 1);
        File zipFile = getExportZipFile();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            zip.putNextEntry(new ZipEntry("favourites.txt"));
            zip.write(getExportText().getBytes("UTF-8"));
            zip.closeEntry();
            listener.onProgressStep(1);
            // The message is shown once, before any picture is scaled.
            if (scaleDivisor > 1) {
                listener.onMessage(R.string.share_zip_scaling);
            }
            for (File file : files) {
                zip.putNextEntry(new ZipEntry("images/" + file.getName()));
                if (scaleDivisor > 1) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The decoder reads the picture at reduced size; a divisor of 4 gives about a
                    // quarter of the width and height.
                    options.inSampleSize = scaleDivisor;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                    // Written straight into the open zip entry at JPEG quality 85.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, zip);
                    // Frees each bitmap's pixels before the next picture is decoded.
                    bitmap.recycle();
                } else {
                    copy(file, zip);
                }
                zip.closeEntry();
                listener.onProgressStep(1);
            }
        } finally {
            // Closing writes the zip's directory and closes the file, also when an entry failed.
            zip.close();
        }
        return zipFile;
    }

    private static void copy(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read reports the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Only the input is closed; the zip stays open for its next entry.
            in.close();
        }
    }
}
