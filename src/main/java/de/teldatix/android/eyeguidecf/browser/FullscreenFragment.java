package de.teldatix.android.eyeguidecf.browser;

/**
 * A page over the whole screen: the main screen hides the title, the tab bar and the system bars.
 */
public class FullscreenFragment extends BaseWebFragment {
}
