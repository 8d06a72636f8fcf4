package de.teldatix.android.eyeguidecf.data.model;

import android.net.Uri;

/**
 * A tab of the main screen.
 */
public class ControllerInfo {

    public enum ControllerType {
        CATALOG, EVENTS, HIGHLIGHTS, HTML_FAVORITES, MAP, MATCHMAKING, INFO, QUICKLINKS, WCFINDER, QRSCANNER, RSS, SEARCH
    }

    private final ControllerType type;
    private final String tabBarTitle;
    private final String navBarTitle;
    private final String url;

    /** The tab's banners (joined with '|') and background image are not shown by this app's tabs. */
    public ControllerInfo(ControllerType type, String tabBarTitle, String bannerList, String bannerDestinations,
                          String bgImage, String navBarTitle, String url) {
        this.type = type;
        this.tabBarTitle = tabBarTitle;
        this.navBarTitle = navBarTitle;
        this.url = url;
    }

    public ControllerType getType() {
        return type;
    }

    public String getTabBarTitle() {
        return tabBarTitle;
    }

    public String getNavBarTitle() {
        return navBarTitle;
    }

    /** The page the tab opens. */
    public Uri getUri() {
        return Uri.parse(url);
    }
}
