package de.teldatix.android.eyeguidecf.guide2015.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHelper {

    public static TextView findTextView(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

    public static ImageView findImageView(View parent, int id) {
        return (ImageView) parent.findViewById(id);
    }

    public static LinearLayout findLinearLayout(View parent, int id) {
        return (LinearLayout) parent.findViewById(id);
    }
}
