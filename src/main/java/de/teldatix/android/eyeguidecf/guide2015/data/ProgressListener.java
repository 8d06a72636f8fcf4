package de.teldatix.android.eyeguidecf.guide2015.data;

import android.support.annotation.StringRes;

/**
 * Follows a long task such as the favourites export.
 */
public interface ProgressListener {

    void setMaxProgress(int maxProgress);

    void onProgressStep(int step);

    void onMessage(@StringRes int messageId);

    void onMaxSet(int maxProgress);
}
