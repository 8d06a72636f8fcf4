package de.teldatix.android.eyeguidecf.guide2015.sync;

import android.net.Uri;

import com.github.scribejava.core.model.OAuth2AccessToken;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.StringUtils;

/**
 * Reads the sync login's result from the address the login page redirects to.
 */
public class GuideLoader {

    /** The OAuth token in the address's parameter "access_token"; null if it has none. */
    public static OAuth2AccessToken load(String url) {
        String token = Uri.parse(url).getQueryParameter("access_token");
        return token != null ? new OAuth2AccessToken(token) : null;
    }

    // the guides the app holds: the current one is the configuration's "guideId",
    // its pages lie under the app's links of that host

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
