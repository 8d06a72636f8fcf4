package de.teldatix.android.eyeguidecf.browser;

import android.net.Uri;
import android.os.Bundle;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.StringUtils;

/**
 * The navigation drawer's menu: a page of the guide, named by its file ("menu.html").
 */
public class MenuFragment extends BaseWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pageUri != null && pageUri.getScheme() == null) {
            pageUri = Uri.parse(StringUtils.APP_SCHEME + "://" + EyeGuideCFApp.getInstance().appHost + "/" + pageUri);
        }
    }
}
