package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * A page of the navigation history: its URI, the title it had and the state its screen left.
 * Two descriptors are equal when their URIs are.
 */
public class PageDescriptor {

    private final Uri uri;
    private String title;
    private Fragment.SavedState state;

    public PageDescriptor(Uri uri, Fragment.SavedState state) {
        this.uri = uri;
        this.state = state;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Fragment.SavedState getState() {
        return state;
    }

    /** Keeps the state of the fragment that shows this page, to give it back when the page returns. */
    public void saveState(Fragment fragment) {
        if (fragment.isAdded() && fragment.getFragmentManager() != null) {
            state = fragment.getFragmentManager().saveFragmentInstanceState(fragment);
        }
    }

    public PageDescriptor copy() {
        PageDescriptor copy = new PageDescriptor(uri, state);
        copy.title = title;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PageDescriptor && StringUtils.uriEquals(uri, ((PageDescriptor) o).uri);
    }

    @Override
    public int hashCode() {
        return uri != null ? uri.hashCode() : 0;
    }
}
