package de.teldatix.android.eyeguidecf.guide2015.view;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Looks up the views of a screen.
 */
public class ViewHelper {

    public static LinearLayout findLinearLayout(View view, int id) {
        return (LinearLayout) view.findViewById(id);
    }
}
