package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The banner above the pages: shows a banner's description; a collapsed banner keeps to one line.
 */
public class BannerView extends TextView {

    private boolean paused;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(String description, boolean pause, boolean collapse) {
        setText(description);
        setMaxLines(collapse ? 1 : Integer.MAX_VALUE);
        paused = pause;
        setVisibility(VISIBLE);
    }

    public void restart() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
