package de.teldatix.android.eyeguidecf.guide2015.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.reorder.DragListener;
import de.teldatix.android.eyeguidecf.guide2015.reorder.ReorderAdapter;

/**
 * A list whose rows can be dragged to new places: its adapter sets each row's touch handler, and
 * the list moves the dragged entry to the row under the finger.
 */
public class ItemListView extends ListView implements DragListener {

    /** An adapter that switches the rows' touch handlers with its edit mode. */
    public interface EditStateListener {
        void updateEditState(TouchHandler touchHandler, View itemView, ListEntry data);
    }

    private int dragPosition = INVALID_POSITION;
    private boolean moved;

    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof EditStateListener)) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            Object item = adapter.getItem(getFirstVisiblePosition() + i);
            if (item instanceof ListEntry) {
                TouchHandler handler = (TouchHandler) row.getTag(R.id.list_item_touch_handler);
                if (handler == null) {
                    handler = new DragController(row);
                    row.setTag(R.id.list_item_touch_handler, handler);
                }
                ((EditStateListener) adapter).updateEditState(handler, row, (ListEntry) item);
            }
        }
    }

    /** Moves the dragged entry to the row under the finger; a finished drag stores the order. */
    @Override
    public void forwardTouch(View row, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = getPositionForView(row);
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) (row.getLeft() + event.getX()), (int) (row.getTop() + event.getY()));
                if (dragPosition != INVALID_POSITION && target != INVALID_POSITION && target != dragPosition
                        && ((ReorderAdapter) getAdapter()).moveItem(dragPosition, target)) {
                    dragPosition = target;
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                if (moved) {
                    moved = false;
                    DragController.saveOrder();
                }
                break;
        }
    }
}
