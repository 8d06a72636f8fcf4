package de.teldatix.android.eyeguidecf.browser;

/**
 * The intro guide's pages: the main screen hides the tab bar while one is shown, and forgets
 * the history when the intro is left for the first time.
 */
public class GuideFragment extends BaseWebFragment {
}
