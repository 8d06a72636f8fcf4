package de.teldatix.android.eyeguidecf.browser;

import android.net.Uri;
import android.os.Bundle;

/**
 * A page of the guide, or the web address its link carries as query "url".
 */
public class UrlDetailFragment extends BaseWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pageUri != null && pageUri.isHierarchical() && pageUri.getQueryParameter("url") != null) {
            pageUri = Uri.parse(pageUri.getQueryParameter("url"));
        }
    }
}
