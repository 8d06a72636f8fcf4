package de.teldatix.android.eyeguidecf.browser;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * A web page that starts the favourites sync (config "favsync_url"): it shows a progress while the
 * sync runs and closes when the sync is done.
 */
public class SyncWebFragment extends BaseWebFragment {

    /** The sync server's address; null when the guide has no favourites sync. */
    protected String syncUrl;
    protected boolean syncing;
    protected final Host host = new Host();
    private ProgressBar progress;

    /** What shows the page: finish() closes it, back in the app's history or with its own activity. */
    protected class Host {
        public void finish() {
            if (linkRouter != null) {
                linkRouter.goBack();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        syncUrl = EyeGuideCFApp.getInstance().getConfig().getString("favsync_url");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(super.createContentView(inflater, container, savedInstanceState));
        progress = new ProgressBar(getContext());
        progress.setVisibility(View.GONE);
        layout.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    protected void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /** The page has done its part: it stops loading while the sync runs. */
    void prepareSync() {
        webView.stopLoading();
    }
}
