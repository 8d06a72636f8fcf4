/*
 * Shows a fragment in a freshly set-up activity and collects whatever the fragment passes to the
 * LinkRouter methods, in call order, into one list that tests read directly.
 */
package de.teldatix.android.eyeguidecf.matchmaking.person;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.browser.LinkRouter;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Hosts a screen as the main activity does, keeping the links that the screen hands on. */
public class LinkHostActivity extends FragmentActivity implements LinkRouter {

    /**
     * Package-private so tests in this package read it directly; goBack adds the entry "back".
     */
    final List<String> opened = new ArrayList<String>();

    /**
     * The URI argument is set before the fragment is added, and commitNow runs the transaction at
     * once, so the fragment has its view when show returns; tests call getView right away.
     */
    static <T extends Fragment> T show(T fragment, String uri) {
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARG_URI, uri);
        fragment.setArguments(args);
        LinkHostActivity activity = Robolectric.buildActivity(LinkHostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    public void open(Uri uri) {
        opened.add(uri.toString());
    }

    public void open(String uri) {
        opened.add(uri);
    }

    /**
     * Records the back request and always reports it as handled.
     */
    public boolean goBack() {
        opened.add("back");
        return true;
    }
}
