/*
 * Stand-in for the LinkedIn mobile SDK (com.linkedin.platform), which can't be had here: the
 * members the app calls, signing in at once and answering API requests from a local stand-in of
 * the profile API, whose address the configuration value "linkedin_api_url" gives.
 */
package com.linkedin.platform;

import android.content.Context;
import android.os.AsyncTask;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APIHelper {

    private static final String API = "https://api.linkedin.com";

    public static APIHelper getInstance(Context context) {
        return new APIHelper();
    }

    /** GETs the API address from the profile API stand-in; the listener hears on the main thread. */
    public void getRequest(Context context, final String url, final ApiListener listener) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    String local = EyeGuideCFApp.getInstance().getConfig().getString("linkedin_api_url") + url.substring(API.length());
                    HttpURLConnection connection = (HttpURLConnection) new URL(local).openConnection();
                    if (connection.getResponseCode() != 200) {
                        return new LIApiError("HTTP " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    return new ApiResponse(out.toString("UTF-8"));
                } catch (Exception e) {
                    return new LIApiError(String.valueOf(e));
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof ApiResponse) {
                    listener.onApiSuccess((ApiResponse) result);
                } else {
                    listener.onApiError((LIApiError) result);
                }
            }
        }.execute();
    }
}
