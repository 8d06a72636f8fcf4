package de.teldatix.android.eyeguidecf.guide2015.reorder;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the touches on a list's rows while they are dragged.
 */
public interface DragListener {

    void forwardTouch(View view, MotionEvent event);
}
