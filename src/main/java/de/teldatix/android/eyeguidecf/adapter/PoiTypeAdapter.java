/*
 * Shows each POI type as a checkbox labelled with its name and count, e.g. name "Cafe" with count
 * 3 gives "Cafe (3)". Selection is kept by type id in a set, filled through select and flipped by
 * taps, and each flip is reported to the listener with the new state.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.poi.PoiType;

import java.util.HashSet;
import java.util.Set;

/**
 * The POI types with their counts, each switched on and off by a tap.
 */
public class PoiTypeAdapter extends BaseAdapter {

    public interface OnPoiTypeToggleListener {
        void onToggle(PoiType poiType, boolean highlight);
    }

    private final Context context;
    private final PoiType[] types;
    /**
     * Ids, not positions, so the checked state follows the type whatever row shows it.
     */
    private final Set<String> selected = new HashSet<String>();
    private OnPoiTypeToggleListener listener;

    public PoiTypeAdapter(Context context, PoiType[] types) {
        this.context = context;
        this.types = types;
    }

    public void setListener(OnPoiTypeToggleListener listener) {
        this.listener = listener;
    }

    public void select(String poiTypeId) {
        selected.add(poiTypeId);
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public PoiType getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CheckBox view = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_poi_type, parent, false));
        final PoiType type = types[position];
        view.setText(type.getName() + " (" + type.getCount() + ")");
        // Set on every bind because a recycled checkbox still shows the state of the type it last
        // displayed.
        view.setChecked(selected.contains(type.getId()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns true when the id was selected, so highlight is false and the id
                // stays removed; otherwise the id is added and highlight is true.
                boolean highlight = !selected.remove(type.getId());
                if (highlight) {
                    selected.add(type.getId());
                }
                view.setChecked(highlight);
                // The listener is optional; without one, a tap only changes the checkbox and the
                // set.
                if (listener != null) {
                    listener.onToggle(type, highlight);
                }
            }
        });
        return view;
    }
}
