package de.teldatix.android.eyeguidecf.browser;

import android.net.Uri;

/**
 * Opens the links of a screen in the app: the main activity, which its screens are attached to.
 */
public interface LinkRouter {

    void open(Uri uri);

    void open(String uri);

    boolean goBack();
}
