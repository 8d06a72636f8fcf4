package de.teldatix.android.eyeguidecf.content;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.views.BannerView;

/**
 * What the main screen shows besides its pages: the banner, contents opened by their id (the
 * link of the content's page), the kiosk ad (named by its link), and a content that waits until
 * the screen shows again.
 */
public class ContentManager {

    /** The screen that shows the banner and opens contents. */
    public interface ContentListener {
        void openContent(String id);
    }

    private static final ContentManager INSTANCE = new ContentManager();

    private BannerView bannerView;
    private String bannerDestination;
    private String pendingContentId;

    public static ContentManager getInstance() {
        return INSTANCE;
    }

    public Uri getContent(String id) {
        return StringUtils.toUri(id);
    }

    public Uri getAdContent(String spec) {
        return StringUtils.toUri(spec);
    }

    public String getPendingContentId() {
        return pendingContentId;
    }

    public void setPendingContentId(String id) {
        pendingContentId = id;
    }

    /** The banner of the screen shown now; a tap on it opens the banner's destination. */
    public void registerBanner(BannerView view, final ContentListener listener) {
        bannerView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openContent(bannerDestination);
            }
        });
    }

    public void showBanner(String bannerId, String destination, String description, boolean pause, boolean collapse) {
        bannerDestination = destination;
        bannerView.show(TextUtils.isEmpty(description) ? destination : description, pause, collapse);
    }
}
