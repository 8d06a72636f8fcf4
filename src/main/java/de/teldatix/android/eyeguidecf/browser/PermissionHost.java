/*
 * Lists what a screen offers for a permission request: its context, the rationale check, the
 * request itself, a fragment manager, and a callback once the request code's permission is
 * granted.
 */
package de.teldatix.android.eyeguidecf.browser;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * A screen that asks for permissions through PermissionUtils.
 */
public interface PermissionHost {

    Context getContext();

    boolean shouldShowRequestPermissionRationale(String permission);

    void requestPermissions(String[] permissions, int requestCode);

    FragmentManager getFragmentManager();

    void onPermissionGranted(int requestCode);
}
