/*
 * Web login page that turns the login redirect into a calendar sync. handleUrl passes the URL to
 * GuideLoader.load; with a token it starts CalendarProvider's sync with this fragment as listener
 * and hides the web view, otherwise it closes the host. The result comes back through
 * onSyncSuccess or onSyncError, which hide progress, show a toast and finish the host if still
 * attached.
 */
package de.teldatix.android.eyeguidecf.browser;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.github.scribejava.core.model.OAuth2AccessToken;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.sync.ActionListener;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.sync.GuideLoader;

public class LoginWebFragment extends SyncWebFragment implements ActionListener {

    @Override
    protected boolean handleUrl(WebView view, Uri uri) {
        // Reports the URL as handled once this method takes it over.
        boolean ret = false;
        if (syncUrl != null && uri.toString().startsWith("")) {
            ret = true;
            showProgress();
            OAuth2AccessToken entity = GuideLoader.load(uri.toString());
            if (entity != null) {
                prepareSync();
                CalendarProvider c = CalendarProvider.getInstance();
                c.startSync(entity, this);
                // Marks the sync as running for the base class, and the web view is hidden while
                // it proceeds.
                syncing = true;
                view.setVisibility(View.GONE);
            } else {
                host.finish();
            }
        }

        return ret;
    }

    @Override
    protected void setPageTitle(String title) {
        // Shows " - Login" instead of the " - oauth2" title suffix
        if(title != null && title.endsWith(" - oauth2")) {
            // Cuts the 9 characters of " - oauth2" and appends " - Login", so "Guide - oauth2"
            // becomes "Guide - Login".
            title = title.substring(0, title.length() - 9) + " - Login";
        }
        super.setPageTitle(title);
    }

    @Override
    public void onSyncSuccess() {
        hideProgress();

        Toast.makeText(EyeGuideCFApp.getInstance().getApplicationContext(), R.string.fav_sync_ok, Toast.LENGTH_SHORT).show();
        // The callback can arrive after the fragment has been detached, so the host is finished
        // only while an activity is attached.
        if(getActivity() != null) {
            host.finish();
        }
    }

    @Override
    public void onSyncError(Exception e, int resourceErrorId) {
        hideProgress();
        Toast.makeText(EyeGuideCFApp.getInstance().getApplicationContext(),
                R.string.http_connection_exception, Toast.LENGTH_SHORT).show();
        if(getActivity() != null) {
            host.finish();
        }
    }
}
