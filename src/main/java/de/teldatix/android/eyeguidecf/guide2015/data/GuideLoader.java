package de.teldatix.android.eyeguidecf.guide2015.data;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.StringUtils;

/**
 * The guides the app holds: the current one is the configuration's "guideId", its pages lie under
 * the app's links of that host.
 */
public class GuideLoader {

    private static final GuideLoader INSTANCE = new GuideLoader();

    public static GuideLoader getInstance() {
        return INSTANCE;
    }

    public static String getCurrentGuideId() {
        return EyeGuideCFApp.getInstance().getConfig().getString("guideId", "guide");
    }

    public Guide getGuide(String id) {
        return new Guide(StringUtils.APP_SCHEME + "://" + id + "/index.html");
    }

    public static class Guide {

        private final String path;

        Guide(String path) {
            this.path = path;
        }

        /** The guide's start page. */
        public String getPath() {
            return path;
        }
    }
}
