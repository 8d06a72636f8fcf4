/*
 * Vertical list of rows that shows its first three items and hides later items and every sub-item
 * until the toggle row is tapped. The toggle is added in the constructor and always stays the last
 * child, because each new row is inserted just before it. Collapsible rows are gathered in a list,
 * and setState shows or hides them all together. It runs again after every add, so a new row
 * matches the current state, and a listener learns of each tap.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.faf16.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of rows that shows its first items and hides the rest and all sub-items until the
 * visitor expands it with the toggle at its end.
 */
public class AutoCollapseLinearLayout extends LinearLayout implements View.OnClickListener {

    /** Items shown while collapsed. */
    static final int COLLAPSED_ITEMS = 3;

    public interface ToggleListener {
        void onToggle(boolean expanded);
    }

    /**
     * Rows that collapse: top-level items past the third, and every sub-item.
     */
    private final List<View> hidden = new ArrayList<View>();
    private final TextView toggle;
    private ToggleListener toggleListener;
    private boolean expanded;
    /**
     * Counts only top-level items; sub-items do not move this count.
     */
    private int items;

    public AutoCollapseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toggle = new TextView(context);
        toggle.setId(R.id.auto_collapse_toggle);
        toggle.setOnClickListener(this);
        toggle.setVisibility(GONE);
        addView(toggle);
    }

    public void setToggleListener(ToggleListener listener) {
        toggleListener = listener;
    }

    public void addItem(View view) {
        // The count goes up before the test, so items 1 to 3 stay visible and item 4 is the first
        // hidden (4 > 3).
        add(view, ++items > COLLAPSED_ITEMS);
    }

    public void addSubItem(View view) {
        add(view, true);
    }

    private void add(View view, boolean collapsible) {
        // Index getChildCount() - 1 is the toggle's slot, so the new row goes just above it.
        addView(view, getChildCount() - 1);
        if (collapsible) {
            hidden.add(view);
        }
        setState(expanded);
    }

    public void setState(boolean expanded) {
        this.expanded = expanded;
        for (View view : hidden) {
            view.setVisibility(expanded ? VISIBLE : GONE);
        }
        // The toggle is shown only when there is something to hide, e.g. three items and no
        // sub-items leave it gone.
        toggle.setVisibility(hidden.isEmpty() ? GONE : VISIBLE);
        toggle.setText(expanded ? R.string.show_less : R.string.show_more);
    }

    @Override
    public void onClick(View v) {
        setState(!expanded);
        if (toggleListener != null) {
            toggleListener.onToggle(expanded);
        }
    }
}
