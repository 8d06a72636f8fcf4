/*
 * Hosts the matchmaking account web page and keeps it in step with the locally stored user
 * profile. Links that use the app scheme and the app host are turned into actions: LinkedIn or
 * portal sign-in, resending a code, retrying verification, or opening a filter dialog. Sign-in
 * results arrive either through the LinkedIn SDK listener or as a callback URL handled in
 * handleAuthCallback; both paths end in a vCard that saveProfile stores locally and uploads. After
 * each page load and each profile change, updateWebState pushes the state, the greeting and the
 * filter selections into the page through JavaScript calls.
 */
package de.teldatix.android.eyeguidecf.matchmaking.person;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.scribejava.apis.LinkedInApi20;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.internals.LIAppVersion;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.auth.AccountAuth;
import de.teldatix.android.eyeguidecf.guide2015.data.model.ItemDatabase;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchProfile;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchmakingClient;
import de.teldatix.android.eyeguidecf.guide2015.profile.ThemeSet;
import de.teldatix.android.eyeguidecf.guide2015.profile.UserProfile;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ItemList;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ProductItem;
import de.teldatix.android.eyeguidecf.guide2015.reorder.store.ContactStore;
import de.teldatix.android.eyeguidecf.guide2015.ui.filter.FilterDialog;
import de.teldatix.android.eyeguidecf.guide2015.ui.filter.FilterUtils;
import de.teldatix.android.eyeguidecf.browser.BaseWebFragment;
import de.teldatix.android.eyeguidecf.util.ContactUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;

import ezvcard.VCard;
import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountWebFragment extends BaseWebFragment implements FilterDialog.SelectionListener {

	/**
	 * Request id passed to showDialog; onCreateDialog builds the filter dialog only for this id
	 * and hands other ids to the base class.
	 */
	private static final int FILTER_DIALOG_ID = 25;

	/**
	 * Used only by the callback branch of handleAuthCallback. Unlike the SDK request in
	 * startLinkedInSignIn, it also asks for the picture fields that loadPhotoProfile reads.
	 */
	protected final String profileRequestUrl = "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,headline,email-address,public-profile-url,positions:(title,company:(name)),picture-url,picture-urls::(original))"; 
	
	/**
	 * Taken from the page URI's callback query parameter. While it is non-null, both
	 * pending-callback checks report true; it is set to null once an authorization code is
	 * redeemed.
	 */
	private String callbackUrl;
	
	/**
	 * Set from the filter link just before showDialog and read later by onCreateDialog and
	 * onSelectionChanged; a null filterType means the default theme of the set.
	 */
	private String filterId;
	private String filterType;

	public AccountWebFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, so a profile still flagged active is re-registered as soon as
		// the fragment comes up.
		refreshProfile();
	}
	
	@Override
	protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Read here, before the base class builds the view, so the callback checks see it when the
		// page is set up.
		callbackUrl = pageUri.getQueryParameter("callback");
		return super.createContentView(inflater, container, savedInstanceState);
	}
	
	private void refreshProfile() {
		UserProfile user = MatchmakingClient.loadCurrentUser(getContext());
		// Does nothing without a stored user or when the active flag is off; active marks changes
		// not yet sent to the server.
		if (user == null || !user.active) return; 
		
		// The flag is cleared and saved before the request goes out, so a second call made before
		// the reply does not register again. On error the flag stays cleared.
		user.active = false;
		MatchmakingClient.saveCurrentUser(user);
		
		MatchmakingClient.registerUser(getContext(), new MatchmakingClient.ResponseCallback() {
			
			@Override
			public void onSuccess(String response) {
				// load the user id
				UserProfile user = MatchmakingClient.loadCurrentUser(getContext());
				try {
					// Reloads the stored user and copies in the id from the server's JSON reply; a
					// reply that is not JSON is only logged, and no id is saved.
					user.loadId(new JSONObject(response));
					MatchmakingClient.saveCurrentUser(user);
				} catch (JSONException e) {
					AppLog.error(response, e);
				}
			}
			
			@Override
			public void onError(Exception cause) {
				AppLog.error(AccountWebFragment.class, cause);
				ContactUtils.showAppointmentError(getContext());
			}
		}, user.toVCard(), user.themes);
	}
	
	private void openAccountPortal() {
		String authUrl = AccountAuth.createServiceBuilder().build(AccountAuth.getApi()).getAuthorizationUrl();
		// The current page URL is attached as the return URL so the portal flow comes back to this
		// page.
		linkRouter.open(StringUtils.withReturnUrl(authUrl, pageUri.toString()));
	}

	private void startLinkedInSignIn() {
		// Chooses the flow: the browser OAuth flow runs only when the first check passes and the
		// LinkedIn app is not current; otherwise the SDK session is used.
		if (!TextUtils.isEmpty("")
				&& !LIAppVersion.isLIAppCurrent(getContext())) {
			String linkedInAuthUrl = createAuthService().getAuthorizationUrl();
			// Cancelling in the browser returns to this same page.
			final String cancelUrl = pageUri.toString();
			// load url directly in browser
			linkRouter.open(StringUtils.withCancelUrl(linkedInAuthUrl, cancelUrl));
		} else {
			// The SDK session, the API helper and the toasts all use the application context
			// instead of the fragment's.
			final Context lContext = EyeGuideCFApp.getInstance().getApplicationContext();
			LISessionManager.getInstance(lContext).init(getActivity(),
					Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS), new AuthListener() {
						@Override
						public void onAuthSuccess() {
							APIHelper apiHelper = APIHelper
									.getInstance(lContext);
							apiHelper.getRequest(
									lContext,
									"https://api.linkedin.com/v1/people/~:(id,first-name,last-name,headline,email-address,public-profile-url,positions:(title,company:(name)))",
									new ApiListener() {
										@Override
										public void onApiError(LIApiError error) {
											Toast.makeText(
													lContext,
													R.string.qr_code_sign_in_failed,
													Toast.LENGTH_LONG).show();
										}

										@Override
										public void onApiSuccess(
												ApiResponse apiResponse) {
											JSONObject apiResult;
											try {
												apiResult = new JSONObject(
														apiResponse
																.getResponseDataAsString());
												// Any failure while parsing or building the profile,
												// not only a JSON error, ends in the same sign-in
												// failure toast.
												loadPhotoProfile(apiResult);
											} catch (Exception e) {
												Toast.makeText(
														lContext,
														R.string.qr_code_sign_in_failed,
														Toast.LENGTH_LONG)
														.show();
											}
										}
									});
						}

						@Override
						public void onAuthError(LIAuthError error) {
							Toast.makeText(lContext,
									R.string.qr_code_sign_in_failed,
									Toast.LENGTH_LONG).show();
						}
					}, true);
		}
	}

	/**
	 * LinkedIn OAuth2 service used by the browser flow and the callback branch; the two scope
	 * names are joined with a single space into one scope string.
	 */
	OAuth20Service createAuthService() {
		return new ServiceBuilder("").apiSecret("").callback("")
				.defaultScope(TextUtils.join(" ", new String[] { Scope.R_BASICPROFILE.getName(), Scope.R_EMAILADDRESS.getName() }))
				.build(LinkedInApi20.instance());
	}

	/**
	 * Saves a fresh profile built from the vCard before uploading, so the local account exists
	 * even if the upload fails. The page state is refreshed on both success and error.
	 */
	void saveProfile(final VCard vcard) {
		// store the account change right away
		UserProfile user = new UserProfile();
		user.fillFromVCard(vcard);
		MatchmakingClient.saveCurrentUser(user);
		ContactUtils.loadUserData(getContext(), vcard.write(),
				new MatchmakingClient.ResponseCallback() {

					@Override
					public void onSuccess(String response) {
						updateWebState(webView);
					}

					@Override
					public void onError(Exception cause) {
						AppLog.error(AccountWebFragment.class, cause);
						updateWebState(webView);
						ContactUtils.showAppointmentError(getContext());
					}
				});
	}

	/**
	 * Asks the server whether the stored user is confirmed; it assumes a stored user exists, since
	 * it reads its id. forceConfirm only decides whether an error dialog is shown.
	 */
	private void verifyMembership(final boolean forceConfirm) {
		UserProfile userProfile = MatchmakingClient.loadCurrentUser(getContext());
		MatchmakingClient.fetchUser(getContext(), new MatchmakingClient.ResponseCallback() {
			
			@Override
			public void onSuccess(String response) {
				UserProfile user = MatchmakingClient.loadCurrentUser(getContext());
				// Only a body of exactly "1" in quotes counts: a reply "1" with quotes gives true,
				// while 1 without quotes or "0" gives false.
				user.confirmed = response.equals("\"1\"");
				// only save if confirmed
				if (user.confirmed) {
					MatchmakingClient.saveCurrentUser(user);
					
					updateWebState(webView);
				}
			}
			
			@Override
			public void onError(Exception cause) {
				AppLog.error(AccountWebFragment.class, cause);
				
				if (forceConfirm) {
					ContactUtils.showAppointmentError(getContext());
				}
				
			}
		}, userProfile.getId());
	}
	
	private void injectGreeting(final WebView aView) {
		UserProfile user = MatchmakingClient.loadCurrentUser(getContext());
		
		// JSONObject.quote turns the value into an escaped JavaScript string literal; a null name
		// becomes the text "null" through String.valueOf.
		aView.loadUrl("javascript:setMMGreeting(" + JSONObject.quote(String.valueOf(user.getFullName())) + ")");
		if (user.getImageUrl() != null && !user.getImageUrl().isEmpty()) {
			aView.loadUrl("javascript:setMMProfileImage(" + JSONObject.quote(user.getImageUrl()) + ")");
		}
		else {
			// An empty string is passed when there is no image, so the page still gets a call and
			// can clear any earlier picture.
			aView.loadUrl("javascript:setMMProfileImage(\"\")");
		}
	}
	/**
	 * Makes one page call per theme key and configured filter id: for example, 2 keys and 3 ids
	 * give 6 calls. A missing set or theme yields a null list, which buildFilterHtml renders as
	 * the none-selected notice.
	 */
	private void injectFilterSelections(final WebView aView) {
		UserProfile user = MatchmakingClient.loadCurrentUser(getContext());
		String[] filterIds = AppSettings.getMatchmakingFilterIds();
		for (String lType: ThemeSet.themeKeys()) {
			for (String lFilterId: filterIds) {
				ThemeSet lSet = user.themes.get(lFilterId);
				List<String> lFavs = (lSet != null) ? lSet.getTheme(lType) : null;
				// Sorting is skipped for lists of zero or one entries, since their order cannot
				// change.
				if (lFavs != null && lFavs.size() > 1) {
					lFavs = FilterUtils.sortSelection(lFilterId, lFavs);
				}
				aView.loadUrl("javascript:setMMFilterSelection('" + lFilterId + "', '" + lType + "', " + JSONObject.quote(buildFilterHtml(lFavs)) + ")");
			}
		}		
	}

	/**
	 * Turns the selected ids into a list of item titles in DETAIL mode: ids a and b give
	 * <ul><li>title of a</li><li>title of b</li></ul>. A null or empty list gives a red paragraph
	 * with the localized none-selected text.
	 */
	private String buildFilterHtml(List<String> favs) {
		if (favs != null && favs.size() > 0) {
			List<ProductItem> favItems = new ItemList(favs).getItems(ListMode.DETAIL);
			StringBuilder lBuffer = new StringBuilder();
			lBuffer.append("<ul>");
			for (ProductItem item: favItems) {
				lBuffer.append("<li>").append(item.getTitle()).append("</li>");
			}
			lBuffer.append("</ul>");
			return lBuffer.toString();
		}
		// nothing selected
		return "<p style=\"color:red;\">" + getContext().getString(R.string.mm_none_selected) + "</p>";
	}

	/**
	 * Asks the server to resend the code for the stored user id; success only refreshes the page
	 * state.
	 */
	private void resendProfile() {
		UserProfile user = MatchmakingClient.loadCurrentUser(getContext());
		MatchmakingClient.resendCode(getContext(), new MatchmakingClient.ResponseCallback() {
			
			@Override
			public void onSuccess(String response) {
				// no real feedback, just reload
				updateWebState(webView);
			}
			
			@Override
			public void onError(Exception cause) {
				AppLog.error(AccountWebFragment.class, cause);
				ContactUtils.showAppointmentError(getContext());
			}
		}, user.getId());
	
	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		// Preselects the user's current choice for filterId: the default theme when filterType is
		// null, otherwise the named theme. Without a ThemeSet the store stays null and the dialog
		// opens with nothing selected.
		if (dialogId == FILTER_DIALOG_ID) {
			ProductItem lFilter = ItemDatabase.findItem(filterId);
			UserProfile lUser = MatchmakingClient.loadCurrentUser(getContext());
			
			ContactStore lStore = null;			
			ThemeSet set = lUser.themes.get(filterId);
			if (set != null) {
				List<String> lFav = filterType == null ? set.getDefaultTheme() : set.getTheme(filterType);
				lStore = new ContactStore();
				// The store is keyed by the filter item's key, with the stored id list as its
				// selection.
				lStore.put(lFilter.getKey(), lFav, null);
			}
			FilterDialog lDialog = new FilterDialog(getActivity(), MatchProfile.class, this, lStore);
			lDialog.setFilter(lFilter, AppSettings.getFilterSetting(filterId));
			return lDialog;
		}
		return super.onCreateDialog(dialogId);
	}

	@Override
	public void onSelectionChanged(ContactStore aStore) {
		// we pass a strict filter, so we expect zero or one entries
		UserProfile lProfile = MatchmakingClient.loadCurrentUser(getContext());
		
		ThemeSet lSet = lProfile.themes.get(filterId);
		if (lSet == null) {
			lSet = new ThemeSet();
			lProfile.themes.put(filterId, lSet);
		}
				
		List<String> lIds = null;
		// Only the first key of the store is read. An empty store leaves lIds null, which is
		// passed on and clears the chosen theme.
		Collection<String> lFilters = aStore.keys();
		if (lFilters.size() > 0) {
			// The selection is copied into a new list, so the profile does not share the store's
			// collection.
			lIds = new ArrayList<>(aStore.getSelection(lFilters.iterator().next()));
		}		
		if (filterType == null) {
			lSet.setDefaultTheme(lIds);
		}
		else {
			lSet.setTheme(filterType, lIds);
		}
		
		// mark the model as changed, it is synced later
		lProfile.active = true;
		
		// The page is updated right away; refreshProfile then acts only if the stored profile
		// carries the active flag.
		injectFilterSelections(webView);
		refreshProfile();
	}

	@Override
	protected boolean shouldOverrideUrlLoading(final WebView view, final Uri url) {
		// Only URLs with the app scheme and the app's own host, compared without case, are treated
		// as actions; everything else goes to the base class.
		if (StringUtils.isAppScheme(url.getScheme())
				&& EyeGuideCFApp.getInstance().appHost.equalsIgnoreCase(url.getHost())) {
 			String lHandler = url.getPath();
 			if (lHandler != null) {
 				// One leading slash is removed so a path like /resend matches the case label
 				// resend.
 				if (lHandler.startsWith("/")) {
 					lHandler = lHandler.substring(1);
 				}
 				switch (lHandler) {
 				case "linkedin":
 	 				startLinkedInSignIn();
 					break;
	 				case "mybookfair":
	 					openAccountPortal();
	 					break;
 				case "resend":
	 					resendProfile();
 					break;
 				case "retry":
 					// Passing true means a failed check shows the error dialog, since the user
 					// asked for it.
 					verifyMembership(true);
 					break;
				case "filter":
 					// Both values must be set before showDialog, because onCreateDialog reads them
 					// to build the dialog.
 					filterId = url.getQueryParameter("id");
 					filterType = url.getQueryParameter("type");
 					showDialog(FILTER_DIALOG_ID);
 					break;
				case "list":
					// list and recommend URLs are passed whole to the link router.
					linkRouter.open(url);
					break;
				case "recommend":
					linkRouter.open(url);
					break;

				default:
					 // Unknown actions fall through to the base class instead of returning true
					 // below.
					 return super.shouldOverrideUrlLoading(view, url);
 				}
 				return true;
 			}
 		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	protected void onPageFinished(WebView view) {
		// Each finished page load pushes the current account state into the page.
		updateWebState(view);
	}

	private void updateWebState(WebView aView) {
		// Guards against callbacks that arrive after the fragment has lost its context.
		if (getContext() == null) return;
		
		UserProfile userProfile = MatchmakingClient.loadCurrentUser(getContext());
		if (userProfile == null) {
			// set state to blank
			aView.loadUrl("javascript:setMMState(0)");
		}
		else {
			// set state to unconfirmed
			if (!userProfile.confirmed) {
				aView.loadUrl("javascript:setMMState(1)");		
				// check membership in background
				verifyMembership(false);
			}
			// otherwise valid profile
			else {
				aView.loadUrl("javascript:setMMState(2)");
			}
			// fill in the greeting
			injectGreeting(aView);
			injectFilterSelections(aView);
		}
	}

	@Override
	protected boolean hasPendingCallback() {
		return callbackUrl != null;
	}

	@Override
	protected boolean requiresCallbackLoad() {
		return callbackUrl != null;
	}
	
	@Override
	protected void handleAuthCallback() throws IOException, JSONException, InterruptedException, ExecutionException {
		// Runs only while a callback is pending and no user is stored. The token exchange and the
		// profile request here block until done, so all UI work is posted with runOnUiThread.
		if (callbackUrl == null) return;
		if (MatchmakingClient.loadCurrentUser(getContext()) == null) {
			if (!TextUtils.isEmpty("")
					&& callbackUrl.startsWith("")) {
				Uri lUrl = Uri.parse(callbackUrl);
				String lCode = lUrl.getQueryParameter("code");
				if (lCode != null) {
					// Cleared before the network calls so the same code is not redeemed twice, and
					// the LinkedIn branch below is skipped because it requires a non-null
					// callbackUrl.
					callbackUrl = null;
					OAuth20Service service = AccountAuth.createServiceBuilder().build(AccountAuth.getApi());
					// The code is exchanged for an access token, which signs a JSON profile
					// request whose body is converted into a vCard.
					OAuth2AccessToken lToken = service.getAccessToken(lCode);
					String lRequest = "https://user.services.expo-portal.example/auth/profile";			
					OAuthRequest request = new OAuthRequest(Verb.GET, lRequest);
					request.addHeader("Accept", "application/json");
					service.signRequest(lToken, request);
					String body = service.execute(request).getBody();				
					final VCard vcard = ContactUtils.toVCard(new JSONObject(body));
					
					// store the account change right away
					UserProfile user = new UserProfile();
					user.fillFromVCard(vcard);
					MatchmakingClient.saveCurrentUser(user);
					// set the fav sync user if none is set yet
					if (TextUtils.isEmpty(EyeGuideCFApp.getInstance().getSetting("favsynchuser"))) {
						EyeGuideCFApp.getInstance().putSetting("favsynchuser", user.getEmail());
					}					
					// shift UI load to UI thread
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ContactUtils.loadUserData(getContext(), vcard.write(),
									new MatchmakingClient.ResponseCallback() {

										@Override
										public void onSuccess(String response) {
											// Drops earlier pages, such as the sign-in callback,
											// from the web view's back history before the state is
											// redrawn.
											webView.clearHistory();
											if (getContext() != null) {
											// refresh the state to include profile data
											updateWebState(webView);
											// prompt for email confirmation
											ContactUtils.showEmailConfirmationDialog(getContext(),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog, int which) {
															// Runs with forceConfirm true, so a failed check
															// after the email dialog shows an error.
															verifyMembership(true);
														}
													});
											}
										}

										@Override
										public void onError(Exception cause) {
											AppLog.error(AccountWebFragment.class, cause);
											webView.clearHistory();
											if (getContext() != null) {
											// refresh the state to preserve profile data
											updateWebState(webView);
											ContactUtils.showAppointmentError(getContext());
											}
										}
							});
						}
					});
				} else {
					String lError = lUrl.getQueryParameter("error");
					// A denied authorization is ignored quietly; any other reply without a code
					// throws. In both cases callbackUrl stays set.
					if (lError != null && lError.equals("access_denied")) {
						// denied by the user, nothing to do
					} else {
						throw new RuntimeException("No code given: " + callbackUrl);
					}
				}
			}
			if (callbackUrl != null && !TextUtils.isEmpty("")
					&& callbackUrl.startsWith("")) {
				Uri lUrl = Uri.parse(callbackUrl);
				String lCode = lUrl.getQueryParameter("code");
				if (lCode != null) {
					callbackUrl = null;
					OAuth20Service service = createAuthService();
					
		            OAuth2AccessToken accessToken = service.getAccessToken(lCode);

		            OAuthRequest request = new OAuthRequest(
		                    Verb.GET, profileRequestUrl);
		            // Asks for a JSON response and sets German as the response language.
		            request.addHeader("x-li-format", "json");
		            request.addHeader("Accept-Language", "de-DE");
		            service.signRequest(accessToken, request);
		            String body = service.execute(request).getBody();
		            final JSONObject o = new JSONObject(body);
					// shift UI load to UI thread
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadPhotoProfile(o);
						}
					});
				} else {
					String lError = lUrl.getQueryParameter("error");
					// In this branch the two cancel values are ignored; any other reply without a
					// code throws.
					if (lError != null && (lError.equals("user_cancelled_authorize") || lError.equals("user_cancelled_login"))) {
						// cancelled by the user, nothing to do
					} else {
						throw new RuntimeException("No code given: " + callbackUrl);
					}
				}
			}
		}
	}

	/**
	 * Builds a vCard from the LinkedIn JSON, then picks a photo URL: first the first entry of
	 * pictureUrls.values, then pictureUrl. With a URL, Glide fetches a bitmap, which is stored as
	 * a JPEG at quality 100 before saveProfile; a failed load saves without a photo.
	 */
	private void loadPhotoProfile(final JSONObject o) {
		final VCard vcard = ContactUtils.toLinkedInVCard(o);
		String photoUrl = null;
		
		JSONObject photoUrls = o.optJSONObject("pictureUrls");
		if (photoUrls != null) {
			JSONArray values = photoUrls.optJSONArray("values");
			try {
				// An empty values array makes getString throw; the error is logged and the
				// pictureUrl fallback below is tried.
				if (values != null) photoUrl = values.getString(0);
			} catch (JSONException e1) {
				AppLog.error(e1);
			}
		} 
		if (photoUrl == null) {
			photoUrl = o.optString("pictureUrl");
		}
		
		if (photoUrl != null) {
			Glide.with(getContext())
				.asBitmap().load(photoUrl)
				.into(new SimpleTarget<Bitmap>() {
					 @Override
					 public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
						 // If the fragment is no longer attached to an activity, the loaded photo
						 // is dropped and no profile is saved.
						 if (getActivity() != null) {
							 getActivity().runOnUiThread(new Runnable() {
								 @Override
								 public void run() {
									 ByteArrayOutputStream bos = new ByteArrayOutputStream();
									 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
									 byte[] bytes = bos.toByteArray();
									 Photo photo = new Photo(bytes, ImageType.JPEG);
									 vcard.addPhoto(photo);
									 saveProfile(vcard);
								 }
							 });
						 }
					 }

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
						// save the profile without photo
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									saveProfile(vcard);
								}
							});
						}
				    }
					 			
				});
		}
		else {
			saveProfile(vcard);			
		}
	}
	
	
}
