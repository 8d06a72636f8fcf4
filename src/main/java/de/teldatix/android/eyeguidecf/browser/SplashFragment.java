/*
 * Builds the splash screen's single view in code: a centred text view with the app's name and the
 * launcher icon above it.
 */
package de.teldatix.android.eyeguidecf.browser;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.faf16.R;

/**
 * The splash screen: the app's name over the whole screen, without the tab bar.
 */
public class SplashFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.app_name);
        // Only the top slot gets a drawable, so the icon sits above the text; a zero id leaves
        // that side without one.
        view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_launcher, 0, 0);
        return view;
    }
}
