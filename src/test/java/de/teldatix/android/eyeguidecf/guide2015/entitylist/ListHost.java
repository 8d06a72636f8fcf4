package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.StartActivity;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Opens a list screen the way the app does: the main screen, started from the launcher, opens the list's link. */
public class ListHost {

    private static ActivityController<EgcfFragmentActivity> shown;

    static EgcfFragmentActivity main() {
        return shown.get();
    }

    /** The screen the main screen shows for the link. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T show(String link) {
        // the file provider keeps the folders of an earlier test's app
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shown = Robolectric.buildActivity(EgcfFragmentActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        main().openUri(Uri.parse(link));
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main().getSupportFragmentManager().findFragmentById(R.id.left_layout);
    }

    /** The screen of the class that the main screen shows, once it shows one. */
    static <T extends Fragment> T opened(final Class<T> type) throws Exception {
        TestSupport.await(() -> find(type) != null);
        return find(type);
    }

    private static <T extends Fragment> T find(Class<T> type) {
        for (Fragment fragment : main().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Ends the main screen, so that its list stops loading and listening. */
    static void close() {
        if (shown != null) {
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    /** The titles the list shows, once it shows n entries. */
    public static List<String> titles(final ListView list, final int n) throws Exception {
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            titles.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return titles;
    }

    static void sql(String... statements) {
        for (String statement : statements) {
            DatabaseHelper.getInstance().getWritableDatabase().execSQL(statement);
        }
    }

    static void clearGuide() {
        sql("DELETE FROM firmen", "DELETE FROM favoriten", "DELETE FROM themen", "DELETE FROM firmen_themen", "DELETE FROM vortraege",
                "DELETE FROM personen", "DELETE FROM downloads", "DELETE FROM produkte", "DELETE FROM presse", "DELETE FROM marken", "DELETE FROM stellen");
    }
}
