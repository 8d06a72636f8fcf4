/*
 * Adapts a list of arbitrary objects to a list view and reuses rows it gets back. Each row's title
 * is String.valueOf of the entry, so a null entry shows "null". A subtitle appears only for
 * entries that are ListItem instances with non-empty text.
 */
package de.teldatix.android.eyeguidecf.guide2015.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.faf16.R;

import java.util.List;

/**
 * The rows of a list screen: each entry's text, and the subtitle of a ListItem.
 */
public class EntityListAdapter extends BaseAdapter {

    protected final List<?> rows;

    public EntityListAdapter(List<?> rows) {
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when there is no recycled one to reuse.
        View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity, parent, false);
        Object item = getItem(position);
        ((TextView) row.findViewById(R.id.list_item_title)).setText(String.valueOf(item));
        TextView subtitle = (TextView) row.findViewById(R.id.list_item_subtitle);
        String text = item instanceof ListItem ? ((ListItem) item).getSubtitle() : null;
        subtitle.setText(text);
        // Both the text and the visibility are set on every call, so a recycled row never keeps
        // the previous entry's subtitle or leaves an empty gap.
        subtitle.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return row;
    }
}
