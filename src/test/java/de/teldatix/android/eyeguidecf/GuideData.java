package de.teldatix.android.eyeguidecf;

import android.database.sqlite.SQLiteDatabase;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.CalendarContract;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The guide's entries for the detail screens: exhibitor f1 with its entries, co-exhibitor f2, talk v1. */
public class GuideData {

    public static final long MINUTE = 60 * 1000;

    /** The device's calendar app with one calendar, 1. */
    public static class Calendars extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(uri.getPath().startsWith("/calendars") ? new Object[]{1L} : new Object[]{7L, "Lunch", 0L});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Gives the device a calendar with one event, and the app the right to write to it. */
    public static void addCalendar() {
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
    }

    public static void insert() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        for (String table : new String[]{"firmen", "vortraege", "vortraege_firmen", "bewertungen", "personen", "personen_rel",
                "marken", "lizenzgruppen", "lizenzen", "stellen", "presse", "produkte", "themen", "produkte_themen_rel",
                "warengruppen", "warengruppen_rel", "favoriten", "notizen", "stand_eintraege", "staende", "hallen"}) {
            db.delete(table, null, null);
        }
        db.execSQL("INSERT INTO firmen (ID, NAME, LINKED_ID, BESCHREIBUNG, WEB, EMAIL, ADRESSE, STAND)"
                + " VALUES ('f1', 'Acme', 'f1', '<p>Anvils</p>', 'acme.example', 'info@acme.example', 'Main St 1', 'Z.9'),"
                + " ('f2', 'Bolt', 'f1', NULL, NULL, NULL, NULL, NULL)");
        db.execSQL("INSERT INTO hallen (ID, NAME) VALUES ('A', 'Halle A')");
        db.execSQL("INSERT INTO staende (ID, NAME, HALLE_ID) VALUES ('A1', 'A.1', 'A')");
        db.execSQL("INSERT INTO stand_eintraege VALUES ('A1', 'f1', NULL), ('A1', NULL, 'v1')");
        db.execSQL("INSERT INTO marken (ID, FIRMA_ID, TITEL, BESCHREIBUNG, WEB, ADRESSE) VALUES ('m1', 'f1', 'Roadrunner', 'Fast', 'rr.example', 'Desert 2')");
        db.execSQL("INSERT INTO lizenzgruppen VALUES ('g1', 'Cartoons', NULL)");
        db.execSQL("INSERT INTO lizenzen VALUES ('l1', 'f1', 'g1', 'Coyote'), ('l2', 'f1', 'g1', 'Beep')");
        db.execSQL("INSERT INTO stellen (ID, FIRMA_ID, TITEL, ORT, FLAGS, BESCHREIBUNG, WEBLINK) VALUES ('j1', 'f1', 'Tester', 'Berlin', 2, '<p>Test anvils</p>', 'https://jobs.example/j1')");
        db.execSQL("INSERT INTO personen (ID, NAME, POSITION, FIRMA, TELEFON, EMAIL, BESCHREIBUNG) VALUES ('p1', 'Wile E.', 'Genius', 'Acme', '+49 3', 'wile@acme.example', 'Plans')");
        db.execSQL("INSERT INTO personen_rel VALUES ('p1', 'f1'), ('p1', 'v1')");
        long now = System.currentTimeMillis();
        db.execSQL("INSERT INTO vortraege (ID, TITEL, BEGINN, ENDE, FIRMA_ID, BESCHREIBUNG, ORT, FLAGS, STATUS, SPONSOREN) VALUES"
                + " ('v1', 'Anvil physics', ?, ?, 'f1', '<p>Gravity</p>', 'Room 1', 32, 8, 'Bolt'),"
                + " ('v2', 'Falling', ?, ?, NULL, NULL, NULL, 0, 0, NULL)",
                new Object[]{now - 25 * MINUTE, now + 35 * MINUTE, now + 60 * MINUTE, now + 90 * MINUTE});
        db.execSQL("UPDATE vortraege SET PARENT_ID = 'v1' WHERE ID = 'v2'");
        db.execSQL("INSERT INTO bewertungen VALUES ('r1', 'v1', 'Content', NULL, 1), ('r2', 'v1', 'Speaker', NULL, 2)");
        db.execSQL("INSERT INTO presse (ID, FIRMA_ID, PERSON_ID, TITEL, UNTERTITEL, BESCHREIBUNG) VALUES ('i1', 'f1', 'p1', 'New anvil', 'Heavier', '<p>Now 2 t</p>')");
        db.execSQL("INSERT INTO produkte (id, firma_id, TITEL, BESCHREIBUNG, WEB) VALUES ('pr1', 'f1', 'Anvil', '<p>Iron</p>', 'acme.example/anvil'), ('pr2', 'f1', 'Rocket', NULL, NULL)");
        db.execSQL("INSERT INTO themen (ID, TITEL) VALUES ('t1', 'Tools'), ('WV1', 'Hidden')");
        db.execSQL("INSERT INTO produkte_themen_rel VALUES ('pr1', 't1'), ('pr1', 'WV1')");
    }

    public static EgcfFragmentActivity start() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return Robolectric.buildActivity(EgcfFragmentActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(EgcfFragmentActivity activity, String link, Class<T> screen) {
        activity.openUri(Uri.parse(link));
        shadowOf(Looper.getMainLooper()).idle();
        return (T) shown(activity, screen);
    }

    /** The screen of the class that the main screen shows, or null. */
    public static Fragment shown(EgcfFragmentActivity activity, Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment) && fragment.isResumed()) {
                return fragment;
            }
        }
        return null;
    }
}
