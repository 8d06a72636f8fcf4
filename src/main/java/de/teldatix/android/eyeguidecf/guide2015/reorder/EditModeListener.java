package de.teldatix.android.eyeguidecf.guide2015.reorder;

/**
 * A reorderable adapter that the list switches into and out of its edit mode.
 */
public interface EditModeListener extends ReorderAdapter {

    void startEditMode(DragListener dragListener);

    void stopEditMode();
}
