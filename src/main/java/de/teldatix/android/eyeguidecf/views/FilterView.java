/*
 * Single-choice list of filters for the person list. Row 0 is "all", with a null filter value, and
 * one row follows for each configured filter name. A tap records the chosen row and passes the
 * FilterEntry to the listener, along with whether it differs from the previous choice.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.AppConfig;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.adapter.filter.FilterEntry;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.controller.RoundTripItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter panel of the person list: all persons, or those of one of the configured filter names.
 */
public class FilterView extends ListView {

    public interface FilterChangedListener {
        /** @param isSettingsChanged whether another filter than before was chosen */
        void onFilterChanged(FilterEntry selectedFilter, boolean isSettingsChanged);
    }

    /**
     * Same order as the rows, so a row's position indexes this list directly.
     */
    private final List<FilterEntry> filters = new ArrayList<FilterEntry>();
    private FilterChangedListener listener;
    /**
     * Starts at 0 to match the row that is checked first.
     */
    private int selected = 0;

    public FilterView(Context context) {
        super(context);
        setId(R.id.filter_view);
        // The "all" entry gets null as its second argument, where the named entries get their
        // name.
        filters.add(new FilterEntry(RoundTripItem.CATEGORY, null, context.getString(R.string.filter_all)));
        String[] names = AppConfig.getFilterNames();
        if (names != null) {
            for (String name : names) {
                // The name is passed as both the second and the third argument.
                filters.add(new FilterEntry(RoundTripItem.CATEGORY, name, name));
            }
        }
        setChoiceMode(CHOICE_MODE_SINGLE);
        // ArrayAdapter shows each entry's toString() as its row text.
        setAdapter(new ArrayAdapter<FilterEntry>(context, android.R.layout.simple_list_item_single_choice, filters));
        setItemChecked(0, true);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row already chosen still notifies the listener, but with false.
                boolean changed = position != selected;
                selected = position;
                // A listener must be set before the first tap, because it is called without a null
                // check.
                listener.onFilterChanged(filters.get(position), changed);
            }
        });
    }

    public void setFilterChangedListener(FilterChangedListener listener) {
        this.listener = listener;
    }
}
