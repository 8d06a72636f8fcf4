package de.teldatix.android.eyeguidecf.guide2015.ui.filter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.adapter.filter.FilterEntry;
import de.teldatix.android.eyeguidecf.guide2015.reorder.store.ContactStore;

import java.util.List;

/**
 * Lets the user choose a filter.
 */
public class FilterDialog extends Dialog {

    /** Learns of the chosen filter. */
    public interface SelectionListener {
        void onFilterApplied(ContactStore selection);
    }

    // ---- The lists' members (issue 8) ----

    private ListView listView;
    private List<FilterEntry> filters;
    private SelectionListener listener;

    /** A list's categories to choose one from, the selected one checked. */
    public FilterDialog(Context context, List<FilterEntry> filters, SelectionListener listener, ContactStore selected) {
        super(context);
        setTitle(R.string.filter_title);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                FilterDialog.this.listener.onFilterApplied(FilterDialog.this.filters.get(position));
            }
        });
        setContentView(listView);
        setup(filters, listener, selected);
    }

    public void setup(List<FilterEntry> filters, SelectionListener listener, ContactStore selected) {
        this.filters = filters;
        this.listener = listener;
        listView.setAdapter(new ArrayAdapter<FilterEntry>(getContext(), android.R.layout.simple_list_item_single_choice, filters));
        listView.clearChoices();
        String selectedId = selected instanceof FilterEntry ? ((FilterEntry) selected).getId() : null;
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getId().equals(selectedId)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    /** Shows the category the list belongs to as the dialog's title. */
    public void setCategory(FilterEntry category) {
        setTitle(category.getTitle());
    }
}
