package de.teldatix.android.eyeguidecf.util;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.faf16.R;

public class ToolbarUtils {

    /** Gives a view the toolbar's colours: its background, and light text. */
    public static void applyStyle(View view) {
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.primary_color));
        applyTextColor(view);
    }

    private static void applyTextColor(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.toolbar_text_color));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyTextColor(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Styles a toolbar of the main screen; a layout without it gives null. */
    public static void apply(Toolbar toolbar) {
        if (toolbar != null) {
            applyStyle(toolbar);
        }
    }
}
