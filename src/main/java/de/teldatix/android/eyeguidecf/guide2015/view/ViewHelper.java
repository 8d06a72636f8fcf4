/*
 * Static shortcuts that find a view by id below a given view and cast it to the expected widget.
 * An id that is not found gives null. An id that belongs to a different kind of view throws
 * ClassCastException at the cast.
 */
package de.teldatix.android.eyeguidecf.guide2015.view;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

    /** The text field of the id, followed by the watcher. */
    public static EditText findEditText(View root, int id, TextWatcher watcher) {
        EditText editText = (EditText) root.findViewById(id);
        // The watcher is added to any already there, so calling this twice on one field registers
        // both watchers.
        editText.addTextChangedListener(watcher);
        return editText;
    }

    public static LinearLayout findLinearLayout(View parent, int id) {
        return (LinearLayout) parent.findViewById(id);
    }
}
