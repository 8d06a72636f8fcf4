package de.teldatix.android.eyeguidecf.guide2015.sync;

import android.net.Uri;

import com.github.scribejava.core.model.OAuth2AccessToken;

/**
 * Reads the sync login's result from the address the login page redirects to.
 */
public class GuideLoader {

    /** The OAuth token in the address's parameter "access_token"; null if it has none. */
    public static OAuth2AccessToken load(String url) {
        String token = Uri.parse(url).getQueryParameter("access_token");
        return token != null ? new OAuth2AccessToken(token) : null;
    }
}
