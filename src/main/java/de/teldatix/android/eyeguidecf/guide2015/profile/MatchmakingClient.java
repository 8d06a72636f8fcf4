/*
 * Talks to the matchmaking server and keeps the signed-in user. Each public request method builds
 * an OkHttp request against the configured base URL, most with the caller's id and the device's
 * Android ID as query parameters. It hands the request to ServerRequestTask, which runs it off the
 * UI thread and gives the body or the exception to a ResponseCallback on the UI thread. The
 * current user is cached in a static field and mirrored as JSON in the default shared preferences
 * under "MMD". saveCurrentUser and loadCurrentUser write and read that same shape, and deleteUser
 * clears both. Theme selections travel as JSON objects keyed by theme code.
 */
package de.teldatix.android.eyeguidecf.guide2015.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.tls.OkHostnameVerifier;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ItemList;
import de.teldatix.android.eyeguidecf.guide2015.data.model.items.ProductItem;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.forms.options.ContactOption;
import de.teldatix.android.eyeguidecf.guide2015.reorder.store.ContactStore;
import de.teldatix.android.eyeguidecf.util.ContactUtils;
import de.teldatix.android.eyeguidecf.util.DeviceTokens;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchmakingClient {

    /**
     * In-memory copy of the user. loadCurrentUser returns it before reading preferences, so it
     * must be set or cleared together with the stored "MMD" entry.
     */
    private static UserProfile currentUser;
    public static ContactStore contactStore;

    /**
     * Plain concatenation: the path is appended to the "matchmaking_url" config value, which falls
     * back to the empty string. The base therefore has to end with whatever separator the server
     * path needs.
     */
    private static String buildUrl(String url) {
        return EyeGuideCFApp.getInstance().getConfig().getString("matchmaking_url", "")+url;
    }

    /**
     * Example: base B, path "user" and id "42" give B + "user?me=42&device=" followed by the
     * Android ID. Callers that add more parameters append them with "&".
     */
    private static String buildUserUrl(Context context, String url, String userId) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return buildUrl(url)+"?me="+userId+"&device="+deviceId;
    }

    /**
     * Updates the cache first, then writes the whole profile as one JSON string. apply() saves
     * asynchronously. On a JSONException the cache is still updated, but preferences keep their
     * previous value.
     */
    public static void saveCurrentUser(UserProfile user) {
        currentUser = user;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EyeGuideCFApp.getInstance());
        JSONObject data = new JSONObject();
        try {
            data.put("id", user.getId());
            data.put("firstname", user.getFirstName());
            data.put("lastname", user.getLastName());
            data.put("fullname", user.getFullName());
            data.put("email", user.getEmail());
            data.put("company", user.getCompany());
            data.put("phone", user.getPhone());
            data.put("web", user.getWeb());
            data.put("position", user.getPosition());
            data.put("confirmed", user.confirmed);
            data.put("photo", user.getPhoto());
            data.put("themes", buildThemesJson(user.themes));
            prefs.edit().putString("MMD", data.toString()).apply();
        } catch (JSONException e) {
            AppLog.logError(e);
        }
    }

    /**
     * Wraps buildThemesJson's result under a single "themes" key. If that put fails, the error is
     * logged and an object without "themes" is returned.
     */
    public static JSONObject toThemesPayload(HashMap<String, ThemeSet> themes) {
        JSONObject data = new JSONObject();
        try {
            data.put("themes", buildThemesJson(themes));
        } catch (JSONException e) {
            AppLog.logError(e);
        }
        return data;
    }

    /**
     * Converts each ThemeSet into JSON under its code. Named keys produce an object of id arrays,
     * for example {"offer":["1","2"]}, and the empty default key produces a bare array. Keys whose
     * list is null are omitted, and a code with no lists at all is left out.
     */
    @NonNull
    private static JSONObject buildThemesJson(HashMap<String, ThemeSet> themes) {
        JSONObject themesObj = new JSONObject();
        try {
            for(String code : themes.keySet()) {
                JSONObject current = new JSONObject();
                for(String key : ThemeSet.themeKeys()) {
                    List<String> ids = themes.get(code).getTheme(key);
                    if(ids != null) {
                        JSONArray list = new JSONArray();
                        for (String s : ids) {
                            list.put(s);
                        }
                        if(!TextUtils.isEmpty(key)) {
                            current.put(key, list);
                            // Put again after every named key, so the code appears as soon as any
                            // named list exists. Re-putting the same object does not change the
                            // result.
                            themesObj.put(code, current);
                        } else { // there is the default property
                            // The empty key is iterated last in themeKeys, so a default list
                            // replaces any object already stored for this code.
                            themesObj.put(code, list);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            AppLog.logError(e);
        }
        return themesObj;
    }

    /**
     * Builds the matches request body from the contact store's selections. A null store gives
     * {"themes":{}}. Checked options are added as top-level flags next to "themes".
     */
    @NonNull
    private static JSONObject buildProfilePayload(ContactStore contactStore) {
        JSONObject data = new JSONObject();
        JSONObject themesObj = new JSONObject();
        try {
            data.put("themes", themesObj);
            if (contactStore != null) {
                String[] offerIds = AppSettings.getOfferIds();
                String[] themeIds = AppSettings.getThemeIds();
                String[] optionIds = AppSettings.getOptionIds();
                boolean hasThemes = themeIds != null && themeIds.length > 0;
                // Raw List because ItemList returns untyped items; each one is cast to ProductItem
                // below.
                List items;
                // Configured theme ids take precedence; offer ids are used only when there are no
                // theme ids.
                if (hasThemes) {
                    items = new ItemList(Arrays.asList(themeIds)).getItems(ListMode.LIST);
                } else {
                    items = new ItemList(Arrays.asList(offerIds)).getItems(ListMode.LIST);
                }
                for (int i = 0; i < items.size(); ++i) {
                    ProductItem theme = (ProductItem) items.get(i);
                    // Options are matched to items by position. A missing or shorter optionIds
                    // array leaves the remaining items without an option.
                    String option = optionIds != null && optionIds.length > i? optionIds[i] : null;
                    Collection<String> contacts = contactStore.getSelection(theme.getKey());
                    // Items with no selected contacts are left out of the payload entirely.
                    if (contacts != null && contacts.size() > 0) {
                        JSONArray list = new JSONArray();
                        for (String s : contacts) {
                            list.put(s);
                        }
                        // Example: item id "T1", option "offer", contacts a and b give
                        // "T1":{"offer":["a","b"]}. Without an option the result is
                        // "T1":["a","b"].
                        if (TextUtils.isEmpty(option)) {
                            themesObj.put(theme.getId(), list);
                        } else {
                            JSONObject current = new JSONObject();
                            current.put(option, list);
                            themesObj.put(theme.getId(), current);
                        }
                    }
                }
                // Each checked option becomes a top-level true flag. Unchecked options are not
                // sent at all.
                for(ContactOption opt : contactStore.getOptions()) {
                    if(opt.isChecked()) {
                        data.put(opt.getKey(), true);
                    }
                }
            }
        } catch (JSONException e) {
            AppLog.logError(e);
        }
        return data;
    }

    /**
     * Returns the cached user if there is one; otherwise it rebuilds the user from the "MMD" JSON
     * that saveCurrentUser wrote and caches it.
     */
    public static UserProfile loadCurrentUser(Context context) {
        if(currentUser != null) {
            return currentUser;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String data = prefs.getString("MMD", null);
        if(data != null) {
            try {
                JSONObject user = new JSONObject(data);
                currentUser = new UserProfile();
                // optString with a null fallback keeps a missing id null. The other fields fall
                // back to the empty string.
                currentUser.setId(user.optString("id", null));
                currentUser.setFirstName(user.optString("firstname"));
                currentUser.setLastName(user.optString("lastname"));
                currentUser.setFullName(user.optString("fullname"));
                currentUser.setEmail(user.optString("email"));
                currentUser.setCompany(user.optString("company"));
                currentUser.setPhone(user.optString("phone"));
                currentUser.setWeb(user.optString("web"));
                currentUser.setPosition(user.optString("position"));
                currentUser.setPhoto(user.optString("photo"));
                // getBoolean and getJSONObject throw when their entry is missing, which stops
                // parsing at that point.
                currentUser.confirmed = user.getBoolean("confirmed");
                currentUser.themes.clear();

                JSONObject themes = user.getJSONObject("themes");
                Iterator it = themes.keys();
                while(it.hasNext()) {
                    String id = (String) it.next();
                    ThemeSet set = new ThemeSet();
                    Object obj = themes.get(id);
                    // Objects hold per-key lists and arrays hold the default list. These are the
                    // two shapes buildThemesJson writes.
                    if(obj instanceof JSONObject) {
                        for(String k : ThemeSet.themeKeys()) {
                            JSONArray ids = ((JSONObject) obj).optJSONArray(k);
                            if(ids != null) {
                                List<String> list = new ArrayList<String>();
                                for(int j = 0; j < ids.length(); ++j) {
                                    list.add(ids.getString(j));
                                }
                                set.setTheme(k, list);
                            }
                        }
                    } else if(obj instanceof JSONArray) {
                        JSONArray ids = (JSONArray) obj;
                        if(ids != null) {
                            List<String> list = new ArrayList<String>();
                            for(int j = 0; j < ids.length(); ++j) {
                                list.add(ids.getString(j));
                            }
                            set.setDefaultTheme(list);
                        }
                    }
                    currentUser.themes.put(id, set);
                }
            } catch (JSONException e) {
                AppLog.logError(e);
            }
            // Also reached after a parse error. If the stored string is valid JSON but a field
            // fails, the partly filled profile stays cached and is returned. If the string itself
            // is not valid JSON, the cache stays null and null is returned.
            return currentUser;
        }

        // Nothing has been saved under "MMD", so there is no user to return.
        return null;
    }

	/**
	 * Sends the user's vCard and theme choices as a multipart form to "register", without the me
	 * and device query parameters. The result arrives through the callback.
	 */
	public static void registerUser(Context context, ResponseCallback callback, String vcard, HashMap<String, ThemeSet> themes) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        RequestBody cardBody = RequestBody.create(MediaType.parse("text/vcard"), vcard);
        String token = DeviceTokens.getPushToken();
        // Text fields plus the vCard as a file part named "vcf". A missing push token is sent as
        // an empty string, and a null Android ID becomes the text "null".
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("lang", AppSettings.getLanguage())
                .addFormDataPart("device", ""+deviceId)
                .addFormDataPart("deviceToken", token == null? "" : token)
                .addFormDataPart("themes", buildThemesJson(themes).toString())
                .addFormDataPart("vcf", "me.vcf", cardBody)
                .build();

        // contentLength() on a multipart body can throw IOException. In that case no request is
        // sent and the callback gets onError(null) right away.
        try {
            Request request = new Request.Builder()
                    .url(buildUrl("register"))
                    .header("Content-Type", body.contentType().toString())
                    .header("Content-Length", ""+body.contentLength())
                    .post(body)
                    .build();
            new ServerRequestTask(context, true, request, callback).execute();
        } catch (IOException e) {
            AppLog.logErrorFor(MatchmakingClient.class, e);
            callback.onError(null);
        }
	}

    /**
     * GET for one user's record. The raw response body is passed to onSuccess unparsed.
     */
    public static void fetchUser(Context context, ResponseCallback callback, String userId) {
        Request request = new Request.Builder()
                .url(buildUserUrl(context, "user", userId))
                .get()
                .build();
        new ServerRequestTask(context, true, request, callback).execute();
    }

	public static void resendCode(Context context, ResponseCallback callback, String userId) {
		// OkHttp's POST needs a body, so an empty one is sent; all data travels in the query
		// string.
		RequestBody body = RequestBody.create(null, new byte[0]);
		Request request = new Request.Builder()
				.url(buildUserUrl(context, "resend", userId))
				.post(body)
				.build();
		new ServerRequestTask(context, true, request, callback).execute();
	}
	 
	/**
	 * Posts the contact store payload as JSON to "matches". When attachThemes is set, the user's
	 * own theme sets replace the themes built from the store; the option flags are kept.
	 */
	public static AsyncTask<String, Void, Object> fetchMatches(Context context, boolean showProgress, ResponseCallback callback, UserProfile user, ContactStore contactStore, boolean attachThemes) {
        JSONObject data = buildProfilePayload(contactStore);
        if(attachThemes) {
            JSONObject themes = buildThemesJson(user.themes);
            try {
                data.put("themes", themes);
            } catch (JSONException e) {
                AppLog.logError(e);
            }
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data.toString());
        AppLog.debug(data.toString());
        Request request = new Request.Builder()
                .url(buildUserUrl(context, "matches", user.getId()))
                .method("POST", body)
                .build();
		// The task is returned so the caller can cancel it; the other request methods do not
		// expose theirs.
		return new ServerRequestTask(context, showProgress, request, callback).execute();
	}

    /**
     * Sends a message from one user to another as a form field. The target id is appended as an
     * extra "contact" query parameter.
     */
    public static void contactMatch(Context context, ResponseCallback callback, String myId, String frId, String message) {
        FormBody body = new FormBody.Builder()
                .add("message", message)
                .build();
        Request request = new Request.Builder()
                .url(buildUserUrl(context, "contact", myId)+"&contact="+frId)
                .post(body)
                .build();
        new ServerRequestTask(context, true, request, callback).execute();
    }

    /**
     * Receives the count the server returns as the plain response body of a delete.
     */
    public interface DeleteCallback {
        void onDeleted(int rowsAffected);
    }

    /**
     * Asks the server to delete the user. Local state is cleared only after a successful response.
     */
    public static void deleteUser(final Context context, String myId, final DeleteCallback callback) {
        Request request = new Request.Builder()
                .url(buildUserUrl(context, "user/delete", myId))
                .get()
                .build();
        new ServerRequestTask(context, true, request, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The body is parsed as a decimal integer before any local state is touched.
                int rows = Integer.parseInt(result);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EyeGuideCFApp.getInstance());
                // Removing the stored profile and the cache together keeps loadCurrentUser from
                // bringing the deleted user back. On error both are kept and the delete callback
                // is not called.
                prefs.edit().remove("MMD").apply();
                currentUser = null;
                callback.onDeleted(rows);
            }

            @Override
            public void onError(Exception e) {
                ContactUtils.showAppointmentError(context);
            }
        }).execute();
    }

    /**
     * Both methods run on the UI thread from onPostExecute. onError can receive null when
     * registerUser fails before sending.
     */
    public interface ResponseCallback {
	 void onSuccess(String result);
	 void onError(Exception e);
	 }
	 
	 /**
	  * Runs one prepared request on a background thread, optionally behind an indeterminate
	  * progress dialog. The dialog is shown in onPreExecute and dismissed in onPostExecute. The
	  * execute() parameters are not used; the request comes from the constructor.
	  */
	 public static class ServerRequestTask extends AsyncTask<String, Void, Object> {
		 
	 Request request;
		 /**
		  * Held weakly so a pending request does not keep the context alive.
		  */
		 private WeakReference<Context> contextRef;  
	 private ResponseCallback callback;
		 private ProgressDialog progressDialog;
		 private boolean showProgress;
	 
	 ServerRequestTask(Context context, boolean showProgress, Request request, ResponseCallback callback) {
		 this.contextRef = new WeakReference<Context>(context);
			 this.showProgress = showProgress;
	 	 this.request = request;
	 	 this.callback = callback;
	 }
	 
	 @Override
	 protected void onPreExecute() {
		 // The dialog is created and shown on the UI thread before the background work starts.
		 if(contextRef != null && showProgress) {
			 progressDialog = new ProgressDialog(contextRef.get());
			 progressDialog.setIndeterminate(true);
			 progressDialog.setMessage(contextRef.get().getString(R.string.loading_text));
			 progressDialog.show();
		 }
		 super.onPreExecute();
	 }
	 
	 @Override
	 protected Object doInBackground(String... params) {
		 return performRequest(params);
	 }

     /**
      * Returns the body text on HTTP 200 and an Exception otherwise, so the type of the result
      * carries success or failure to onPostExecute.
      */
     protected Object performRequest(String... params) {
         // A task cancelled before it starts returns null without touching the network.
         if (isCancelled()) {
             AppLog.debug("is already cancelled");
             return null;
         }

         // A new client is built for each request, with 15-second connect, read and write limits
         // and no automatic retry after a connection failure.
         OkHttpClient.Builder builder = new OkHttpClient.Builder()
                 .connectTimeout(15L, TimeUnit.SECONDS)
                 .readTimeout(15L, TimeUnit.SECONDS)
                 .writeTimeout(15L, TimeUnit.SECONDS)
                 .retryOnConnectionFailure(false);

         // Below Lollipop the client gets an explicit TLS context built from the platform's
         // default trust store, plus OkHttp's host name verifier. If any step throws, the stack
         // trace is printed and the builder keeps its default setup.
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
             try {
                 TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                 // A null KeyStore makes the factory use the system's default trust anchors.
                 trustManagerFactory.init((KeyStore) null);
                 TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                 // Install the platform's trust manager
                 final SSLContext sslContext = SSLContext.getInstance("TLS");
                 sslContext.init(null, trustManagers, new SecureRandom());
                 // Create an ssl socket factory with the platform's trust manager
                 final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                 // accept only the host names that the certificate names
                 HostnameVerifier myHostnameVerifier = OkHostnameVerifier.INSTANCE;
                 // The first trust manager is passed as the X509 manager that OkHttp pairs with
                 // the socket factory.
                 builder.hostnameVerifier(myHostnameVerifier)
                         .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);


             } catch (Exception e) {
                 e.printStackTrace();
             }
         }

         OkHttpClient client = builder.build();

         try {
             Response response = client.newCall(request).execute();
             // Only 200 counts as success. Any other code closes the response and becomes an
             // exception, so it reaches onError the same way as a network failure.
             if (response.code() == 200) {
                 ResponseBody contents = response.body();
                 // string() reads the whole body into memory and closes it. A missing body gives
                 // an empty result.
                 String result = contents != null ? contents.string() : "";
                 return result;
             } else {
                 response.close();
                 throw new RuntimeException("unexpected response code: " + response.code());
             }
         } catch (Exception ex) {
             // Exceptions are returned rather than thrown, so the UI-thread callback can report
             // them.
             return ex;
         }
     }
	 
	 @Override
	 protected void onPostExecute(Object result) {
		 // Any result that is not a String goes to onError, including the exception returned by
		 // performRequest.
		 if(result instanceof String) {
			 callback.onSuccess((String)result);
		 } else {
			 callback.onError((Exception)result);
		 }
		 // Dismissed after the callback, so the dialog stays up while the callback runs.
		 if(progressDialog != null) {
			 progressDialog.dismiss();
		 }
	 }
	 
	 }

}
