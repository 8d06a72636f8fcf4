/*
 * A list that forwards the start and end of editing to its adapter. It does so only when the
 * adapter implements EditModeListener; with any other adapter both calls do nothing.
 */
package de.teldatix.android.eyeguidecf.guide2015.view;

import android.content.Context;
import android.util.AttributeSet;

import de.teldatix.android.eyeguidecf.guide2015.reorder.EditModeListener;
import de.teldatix.android.eyeguidecf.guide2015.view.list.ItemListView;

/**
 * The list of a list screen; its entries can be reordered while it is edited.
 */
public class IndexableListView extends ItemListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startEditing() {
        if (getAdapter() instanceof EditModeListener) {
            ((EditModeListener) getAdapter()).startEditMode(this);
        }
    }

    public void stopEditing() {
        if (getAdapter() instanceof EditModeListener) {
            ((EditModeListener) getAdapter()).stopEditMode();
        }
    }
}
