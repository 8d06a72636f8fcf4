package de.teldatix.android.eyeguidecf.guide2015.view.list;

import android.view.View;

/**
 * Handles the touches on one row of a list.
 */
public interface TouchHandler extends View.OnTouchListener {
}
