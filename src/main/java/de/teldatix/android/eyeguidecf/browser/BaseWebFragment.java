package de.teldatix.android.eyeguidecf.browser;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.util.StringUtils;

/**
 * A screen around a WebView. It loads the page of its URI: a web address as it is, a link of the
 * app's scheme from the guide's own pages in the assets (the path of the link), egcf://file/NAME
 * from the guide's storage. The subclasses change what happens through the hooks below, which the
 * page's client calls.
 */
public class BaseWebFragment extends BaseFragment {

    /** Where the guide's own pages are: a link egcf://host/path opens this folder's path. */
    static final String GUIDE_PAGES = "file:///android_asset";

    protected WebView webView;
    private boolean stopped;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(!isCacheEnabled() ? WebSettings.LOAD_NO_CACHE
                : isOfflineEnabled() ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return BaseWebFragment.this.shouldOverrideUrlLoading(view, Uri.parse(url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                BaseWebFragment.this.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isSyncEnabled()) {
                    CookieManager.getInstance().flush();
                }
                injectVotingScript(view);
                BaseWebFragment.this.onPageFinished(view);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                resetTitle(title);
            }
        });
        if (hasPendingCallback()) {
            final boolean loadAfter = requiresCallbackLoad();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        handleAuthCallback();
                    } catch (Exception e) {
                        AppLog.logErrorFor(BaseWebFragment.this.getClass(), e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (loadAfter) {
                        loadPage();
                    }
                }
            }.execute();
            if (loadAfter) {
                return webView;
            }
        }
        loadPage();
        return webView;
    }

    private void loadPage() {
        if (pageUri == null) {
            return;
        }
        if (StringUtils.isAppScheme(pageUri.getScheme()) && "file".equals(pageUri.getHost())) {
            webView.loadUrl(Uri.fromFile(FileStorage.INSTANCE.getFile(pageUri.getPath())).toString());
        } else if (StringUtils.isAppScheme(pageUri.getScheme())) {
            webView.loadUrl(GUIDE_PAGES + pageUri.getPath());
        } else {
            webView.loadUrl(pageUri.toString());
        }
    }

    /** Coming back to the page from another screen shows it anew. */
    @Override
    public void onStart() {
        super.onStart();
        if (stopped && isRefreshEnabled() && webView != null) {
            webView.reload();
        }
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * A link of the page. Links that the subclass handles stay here, web addresses load in the
     * WebView, all others go to the app's link router.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, Uri url) {
        if (handleUrl(view, url)) {
            return true;
        }
        if ("http".equalsIgnoreCase(url.getScheme()) || "https".equalsIgnoreCase(url.getScheme())
                || "file".equalsIgnoreCase(url.getScheme())) {
            return false;
        }
        if (linkRouter != null) {
            linkRouter.open(url);
        }
        return true;
    }

    /** A link that the subclass takes over before the default handling; true if it did. */
    protected boolean handleUrl(WebView view, Uri url) {
        return false;
    }

    protected void onPageStarted(WebView view, String url) {
    }

    protected void onPageFinished(WebView view) {
    }

    /** Called with the page's title when it arrives. */
    protected void resetTitle(String title) {
        setPageTitle(title);
    }

    protected void setPageTitle(String title) {
        setTitle(title);
    }

    /** After each page load: pages with a voting script add it here (VotingScriptWebFragment). */
    protected void injectVotingScript(WebView view) {
    }

    protected boolean isCacheEnabled() {
        return true;
    }

    /** Whether pages are taken from the cache before the network, so they show offline. */
    protected boolean isOfflineEnabled() {
        return true;
    }

    /** Whether the page's cookies are stored after each load. */
    protected boolean isSyncEnabled() {
        return true;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected boolean allowsBackNavigation() {
        return true;
    }

    /** Whether a redirect from a sign-in waits to be handled when the screen is made. */
    protected boolean hasPendingCallback() {
        return false;
    }

    /** Whether the page loads only after the sign-in redirect has been handled. */
    protected boolean requiresCallbackLoad() {
        return false;
    }

    /** Handles the sign-in redirect; runs off the UI thread. */
    protected void handleAuthCallback() throws Exception {
    }

    /** The activity's keys go here first; true if the page used the key. */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    /** Back goes back in the page's own history while it has one. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && allowsBackNavigation() && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Shows the dialog that onCreateDialog makes for the id. */
    public void showDialog(int id) {
        Dialog dialog = onCreateDialog(id);
        if (dialog != null) {
            dialog.show();
        }
    }

    public Dialog onCreateDialog(int id) {
        return null;
    }
}
