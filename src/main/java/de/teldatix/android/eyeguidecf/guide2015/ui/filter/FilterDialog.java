/*
 * A dialog with two modes, one for each constructor. In the filter mode, setFilter fills a single-
 * or multiple-choice list from FilterUtils and checks the preset ids; OK then passes a new
 * ContactStore that holds only that filter's key. In the category mode, setup fills a
 * single-choice list of FilterEntry items, and tapping one dismisses the dialog and passes that
 * entry to the listener as the store. setFilter must be called before OK is pressed, because
 * applySelection reads the choices and filter that it sets.
 */
package de.teldatix.android.eyeguidecf.guide2015.ui.filter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.adapter.filter.FilterEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ProductItem;
import de.teldatix.android.eyeguidecf.guide2015.reorder.store.ContactStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lets the visitor choose among the choices of one filter. OK hands the choice to the listener as
 * a store with the filter's key.
 */
public class FilterDialog extends Dialog {

    public interface SelectionListener {
        void onSelectionChanged(ContactStore store);
    }

    /** Setting of a filter that allows one choice only. */
    public static final String SINGLE_CHOICE = "single";

    /**
     * Not final, because setup can replace the listener.
     */
    private SelectionListener listener;
    /**
     * The store whose ids are checked when the list is filled.
     */
    private final ContactStore preset;
    /**
     * Each constructor creates its own ListView and sets it as the content.
     */
    private final ListView list;
    /**
     * Each choice holds the id at [0] and the shown title at [1].
     */
    private List<String[]> choices;
    private ProductItem filter;

    /** The type is the kind of entries the filter selects; the store holds the choice to show, or null. */
    public FilterDialog(Context context, Class<?> type, SelectionListener listener, ContactStore store) {
        super(context);
        this.listener = listener;
        this.preset = store;
        list = new ListView(context);
        Button ok = new Button(context);
        ok.setText(R.string.ok_text);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySelection();
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the list take all the space above the OK button.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(ok);
        setContentView(layout);
    }

    public void setFilter(ProductItem filter, String setting) {
        this.filter = filter;
        setTitle(filter.getTitle());
        choices = FilterUtils.getChoices(filter.getKey());
        List<String> titles = new ArrayList<String>();
        for (String[] choice : choices) {
            titles.add(choice[1]);
        }
        // Any setting other than "single", including null, gives multiple choice.
        boolean single = SINGLE_CHOICE.equals(setting);
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(getContext(), single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, titles));
        // The ids chosen earlier for this filter. With no preset, or no entry for the key, nothing
        // is checked.
        Collection<String> chosen = preset != null ? preset.getSelection(filter.getKey()) : null;
        for (int i = 0; i < choices.size(); i++) {
            // Every row is set explicitly, so checks left from an earlier setFilter on the same
            // dialog are cleared.
            list.setItemChecked(i, chosen != null && chosen.contains(choices.get(i)[0]));
        }
    }

    /**
     * Collects the checked ids in choice order. If nothing is checked, the list is empty and the
     * new store reports isEmpty.
     */
    void applySelection() {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < choices.size(); i++) {
            if (list.isItemChecked(i)) {
                ids.add(choices.get(i)[0]);
            }
        }
        ContactStore store = new ContactStore();
        // No option is passed, so the store holds only the selection for this key.
        store.put(filter.getKey(), ids, null);
        // The dialog is dismissed before the listener runs.
        dismiss();
        listener.onSelectionChanged(store);
    }

    /**
     * Used only in category mode. It is read when a row is tapped, so a later setup changes what a
     * tap returns.
     */
    private List<FilterEntry> filters;

    /** A list's categories to choose one from, the preselected one checked. */
    public FilterDialog(Context context, List<FilterEntry> filters, SelectionListener listener, ContactStore selected) {
        super(context);
        this.preset = selected;
        setTitle(R.string.filter_title);
        list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped FilterEntry is passed to onSelectionChanged as the store.
                dismiss();
                // The listener and list are read from the fields rather than the constructor's
                // parameters, so a later setup takes effect.
                FilterDialog.this.listener.onSelectionChanged(FilterDialog.this.filters.get(position));
            }
        });
        setContentView(list);
        setup(filters, listener, selected);
    }

    public void setup(List<FilterEntry> filters, SelectionListener listener, ContactStore selected) {
        this.filters = filters;
        this.listener = listener;
        list.setAdapter(new ArrayAdapter<FilterEntry>(getContext(), android.R.layout.simple_list_item_single_choice, filters));
        // Clears the old check before marking the selected entry, so a repeated setup does not
        // leave two rows checked.
        list.clearChoices();
        // Only a FilterEntry can mark a row, and it is matched by id. A plain ContactStore or null
        // leaves every row unchecked.
        String selectedId = selected instanceof FilterEntry ? ((FilterEntry) selected).getId() : null;
        for (int i = 0; i < filters.size(); i++) {
            // equals is called on each entry's id, so every entry needs a non-null id. A null
            // selectedId matches nothing.
            if (filters.get(i).getId().equals(selectedId)) {
                list.setItemChecked(i, true);
            }
        }
    }

    /** Shows the category the list belongs to as the dialog's title. */
    public void setCategory(FilterEntry category) {
        // Replaces the title set from R.string.filter_title.
        setTitle(category.getTitle());
    }
}
