package de.teldatix.android.eyeguidecf.matchmaking.person;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.guide2015.data.model.ItemDatabase;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchmakingClient;
import de.teldatix.android.eyeguidecf.browser.BaseWebFragment;
import de.teldatix.android.eyeguidecf.util.ContactUtils;
import de.teldatix.android.eyeguidecf.util.HttpUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Page whose content is fetched by posting the user's theme selections as JSON. The reply is shown
 * with the page url as base.
 */
public class CompanyTagWebFragment extends BaseWebFragment {

	public class PageLoadTask extends AsyncTask<Object, Object, Object> {
		StringBuffer content = new StringBuffer();
		final WebView webView;
		final String baseUrl;
		final String body;
		
		public PageLoadTask(WebView aView, String aUrl, String aBody) {
			webView = aView;
			baseUrl = aUrl;
			body = aBody;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// The reply is written into content. After a failure, onPostExecute still loads
				// whatever content holds, possibly nothing, and shows the error.
				HttpUtils.post(baseUrl, body.getBytes("UTF-8"), "application/json", content);
			} catch (Exception e) {
				AppLog.error(PageLoadTask.class, e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (getContext() != null) {
				// With the page url as base, relative links in the reply resolve against it.
				webView.loadDataWithBaseURL(baseUrl, content.toString(), null, null, null);
				if (result instanceof Exception) {
					ContactUtils.showAppointmentError(getContext());
				}
			}
			loadTask = null;
		}
		
	}
	
	PageLoadTask loadTask;
	
	@Override
	public void onDestroy() {
		// A cancelled task skips onPostExecute, so nothing is loaded after destroy.
		if (loadTask != null) loadTask.cancel(true);
		super.onDestroy();
	}
	
	@Override
	protected void onPageStarted(WebView aView, String aUrl) {
		// post the theme states of the current user to the url
		String lData = MatchmakingClient.toThemesPayload(MatchmakingClient
				.loadCurrentUser(getContext()).themes).toString();
		loadTask = new PageLoadTask(aView, aUrl, lData);
		loadTask.execute();
	}
	
	@Override
	protected boolean allowsBackNavigation() {
		return false;
	}
	
	@Override
	protected boolean isRefreshEnabled() {
		return false;
	}
	
	
	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, Uri aUrl) {
		// match the url against the regex pattern
		String lUrl = aUrl.toString();
		String lRegex = EyeGuideCFApp.getInstance().getConfig().getString("companytagging_rgx");
		if (!TextUtils.isEmpty(lRegex) & !TextUtils.isEmpty(lUrl)) {
			Pattern lPattern = Pattern.compile(lRegex);
			Matcher lMatcher = lPattern.matcher(lUrl);
			// The whole url must match the configured pattern, and group 1 must capture the
			// exhibitor id.
			if (lMatcher.matches()) {
				// extract the ID
				String lAussteller = lMatcher.group(1);
				if (!TextUtils.isEmpty(lAussteller)) {
					// look up the exhibitor for this ID
					if (ItemDatabase.findExhibitor(lAussteller) != null) {
						linkRouter.open(StringUtils.exhibitorUrl(lAussteller));
						// stop page load
						return true;
					}
				}
			}
		}
		// Links to other hosts go to the link router. Same-host links go to the base class.
		if (aUrl.getHost() != null && !pageUri.getHost().equals(aUrl.getHost())) {
			// hand links to other hosts to the link router
			linkRouter.open(aUrl);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, aUrl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keys are not handled here
		return false;
	}	
}
