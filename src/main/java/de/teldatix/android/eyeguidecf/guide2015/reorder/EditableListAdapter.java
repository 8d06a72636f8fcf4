/*
 * Lets the rows of a sectioned list of entries be reordered by dragging while an edit mode is on.
 * The constructor records each entry's starting index under its id, and getItemId returns that
 * index, so an entry keeps the same id after it is moved. startEditMode and stopEditMode flip a
 * shared flag and refresh the list. updateEditState then turns each row's DragController on or
 * off, and uses a view tag so it acts only when the state changes. moveItem swaps two entries
 * unless DragController reports either one as locked.
 */
package de.teldatix.android.eyeguidecf.guide2015.reorder;

import android.view.MotionEvent;
import android.view.View;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.view.SectionInfo;
import de.teldatix.android.eyeguidecf.guide2015.view.list.DragController;
import de.teldatix.android.eyeguidecf.guide2015.view.list.ItemListView;
import de.teldatix.android.eyeguidecf.guide2015.view.list.TouchHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class EditableListAdapter extends SectionListAdapter implements EditModeListener, DragListener, ItemListView.EditStateListener {
	private DragListener dragListener;
	private HashMap<String, Integer> positions;
	boolean editMode;

	public EditableListAdapter(ItemListView listView, ArrayList<ListEntry> items, int initType, SectionInfo[] sections, Integer[] sectionPositions) {
		super(listView, items, initType, sections, sectionPositions);

		DragController.register(this);

		positions = new HashMap<String, Integer>();
		// If two entries share an id, the later index wins: ids [a, b, a] map a to 2.
		for (int start = 0; start < items.size(); start++) {
			final ListEntry listEntry = items.get(start);
			positions.put(idOf(listEntry), start);
		}

		editMode = false;
	}

	private String idOf(ListEntry listEntry) {
		return listEntry.getId();
	}

	private boolean hasEditTag(View convertView) {
		final Object tag = convertView.getTag(R.id.list_item_edit_mode);
		// A row that has never been tagged counts as not in edit mode.
		return tag != null && (Boolean)tag;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int pos) {
		if (pos >= 0 && pos < entries.size()) {
			final ListEntry listEntry = (ListEntry) getItem(pos);
			// Returns the index recorded at construction, not the current one. After entries 0 and
			// 3 are swapped, position 0 reports id 3.
			return positions.get(idOf(listEntry));
		} else {
			return -1;
		}
	}

	@Override
	public void startEditMode(DragListener dragListener) {
		this.dragListener = dragListener;
		editMode = true;
		notifyDataSetChanged();
	}

	@Override
	public void stopEditMode() {
		editMode = false;
		notifyDataSetChanged();
	}

	// Forward touches to the drag listener while in edit mode
	@Override
	public void forwardTouch(View view, MotionEvent event) {
		if (!editMode) return;

		// dragListener is stored by startEditMode, which also sets the flag checked above.
		dragListener.forwardTouch(view, event);
	}

	@Override
	public int getSectionForPosition(int position) {
		// With sectionStarts [0, 5, 9], position 7 gives 1, and positions 9 and beyond give 2
		// through the final return.
		if (sectionStarts == null || sectionStarts.length <= 1 ||
				position < sectionStarts[0]) return 0;

		for (int idx = 0; idx < sectionStarts.length - 1; idx++) {
			if (position >= sectionStarts[idx] && position < sectionStarts[idx+1]) return idx;
		}

		return sectionStarts.length - 1;
	}

	@Override
	public boolean moveItem(int from, int to) {
		final ListEntry f = entries.get(from);
		final ListEntry t = entries.get(to);

		if (DragController.isLocked(DragController.keyOf(f)) || DragController.isLocked(DragController.keyOf(t))) {
			return false;
		} else {
			// Swaps the two entries rather than shifting the ones between them.
			entries.set(from, t);
			entries.set(to, f);
			notifyDataSetChanged();
			return true;
		}
	}

	@Override
	public void updateEditState(TouchHandler touchHandler, View itemView, ListEntry data) {
		if (touchHandler instanceof DragController) {
			// The tag makes enableEditMode and disableEditMode run only on a change of state, not
			// on every rebind of the row.
			if (editMode && !hasEditTag(itemView)) {
				itemView.setTag(R.id.list_item_edit_mode, true);
				((DragController) touchHandler).enableEditMode(this);
			} else if (!editMode && hasEditTag(itemView)) {
				itemView.setTag(R.id.list_item_edit_mode, false);
				((DragController) touchHandler).disableEditMode();
			}
		}
	}
}
