/*
 * Shows a filter as a label with a clear button beside it and hands both taps to one
 * ActionHandler. setFilter holds the shown filter in currentFilter and decides the label text and
 * whether the button shows. A label tap reports that filter. A clear tap first resets the bar to
 * no filter and then reports the filter that was removed.
 */
package de.teldatix.android.eyeguidecf.guide2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.adapter.filter.FilterEntry;
import de.teldatix.android.eyeguidecf.guide2015.reorder.store.ContactStore;

/**
 * Shows a list's filter above it: a tap on it opens the filter choice, its button clears it.
 */
public class FilterPreview extends LinearLayout {

    /**
     * Both click listeners call the handler directly, so it has to be set through
     * setFilterPreviewActionHandler before the bar can be tapped.
     */
    public interface ActionHandler {
        void onSortRequested(ContactStore currentFilter);

        void onFilterPreviewClear(ContactStore filter);
    }

    private final TextView label;
    private final Button clearButton;
    private ActionHandler handler;
    private ContactStore currentFilter;

    public FilterPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setId(R.id.filter_preview_label);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onSortRequested(currentFilter);
            }
        });
        // A width of 0 with weight 1 gives the label all the width the button leaves over.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearButton = new Button(context);
        clearButton.setId(R.id.filter_preview_clear);
        clearButton.setText(R.string.filter_clear);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is kept here because setFilter(null) clears the field, so the handler
                // gets the filter that was shown rather than null.
                ContactStore cleared = currentFilter;
                setFilter(null);
                handler.onFilterPreviewClear(cleared);
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFilterPreviewActionHandler(ActionHandler handler) {
        this.handler = handler;
    }

    /** Shows the filter; only an active one can be cleared. */
    public void setFilter(ContactStore filter) {
        currentFilter = filter;
        // Only a FilterEntry has a title. Any other store, or null, leaves the label empty.
        label.setText(filter instanceof FilterEntry ? ((FilterEntry) filter).getTitle() : null);
        clearButton.setVisibility(filter != null && filter.isActive() ? VISIBLE : GONE);
    }

    public ContactStore getCurrentFilter() {
        return currentFilter;
    }
}
