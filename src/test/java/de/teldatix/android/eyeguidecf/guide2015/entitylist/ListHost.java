package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.TestSupport;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.guide2015.data.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

/** Hosts a list screen for its URI the way the main activity does: it opens URIs and shows the screens' dialogs. */
public class ListHost extends FragmentActivity implements BaseFragment.Callback, BaseFragment.DialogListener {

    final List<String> opened = new ArrayList<String>();
    Dialog dialog;

    public void open(Uri uri) {
        opened.add(uri.toString());
    }

    public void open(Uri uri, ListAdapter adapter, int position) {
        opened.add(uri.toString());
    }

    public void openUrl(Uri url) {
        opened.add(url.toString());
    }

    public void showCustomDialog(BaseFragment fragment, int id, Bundle args) {
        dialog = fragment.onCreateDialog(id);
        fragment.onPrepareDialog(id, dialog);
        dialog.show();
    }

    public void onDialogDismissed(BaseFragment requester) {
    }

    private static ActivityController<ListHost> shown;

    static <T extends Fragment> T show(T fragment, String uri) {
        // the file provider keeps the folders of an earlier test's app
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        shown = Robolectric.buildActivity(ListHost.class).setup();
        ListHost host = shown.get();
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARG_URI, uri);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "list").commitNow();
        return fragment;
    }

    /** Ends the shown screen, so that its list stops loading and listening. */
    static void close() {
        if (shown != null) {
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    /** The titles the list shows, once it shows n entries. */
    static List<String> titles(final ListView list, final int n) throws Exception {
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
                "DELETE FROM personen", "DELETE FROM downloads", "DELETE FROM produkte", "DELETE FROM presse");
    }
}
