package de.teldatix.android.eyeguidecf.guide2015.view.holder;

import android.view.View;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;

/**
 * The view of a list entry, with an icon (none for an icon resource of -1).
 */
public abstract class EntityViewHolder {

    private final View view;

    protected EntityViewHolder(View view, int iconRes) {
        this.view = view;
        ImageView icon = (ImageView) view.findViewById(R.id.list_item_icon);
        if (icon != null && iconRes > 0) {
            icon.setImageResource(iconRes);
        }
    }

    public View getView() {
        return view;
    }

    public abstract void bind(ListEntry entry);

    /** Releases what bind took for the entry; nothing by default. */
    protected void unbind(ListEntry entry) {
    }
}
