/*
 * Builds a JSON body with the user id, the ratings in their given order and the comment, and POSTs
 * it to review_url followed by "reviews/" and the session id. The request is built on the caller's
 * thread and sent on AsyncTask's shared thread pool, so upload returns at once and the caller
 * never learns the outcome; failures and refusals reach only the log.
 */
package de.teldatix.android.eyeguidecf.content;

import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.StorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a talk's review (a rating for each review item, and the comment) to the review server,
 * whose address is the configuration's review_url.
 */
public class ReviewUploader {

    /**
     * Made lazily under the class lock, so every upload shares one OkHttpClient.
     */
    private static ReviewUploader instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized ReviewUploader getInstance() {
        if (instance == null) {
            instance = new ReviewUploader();
        }
        return instance;
    }

    public void upload(final String sessionId, long[] ratings, String comment) {
        try {
            JSONArray values = new JSONArray();
            for (long rating : ratings) {
                values.put(rating);
            }
            // A null comment is left out of the body, since put drops keys with null values.
            JSONObject review = new JSONObject().put("user", StorageUtils.getUserId()).put("ratings", values).put("comment", comment);
            // review_url is joined as it is, so it needs its trailing slash: a review_url ending
            // in "api/" with session "42" gives "api/reviews/42".
            final Request request = new Request.Builder()
                    .url(EyeGuideCFApp.getInstance().getConfig().getString("review_url") + "reviews/" + sessionId)
                    .post(RequestBody.create(MediaType.parse("application/json"), review.toString())).build();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = client.newCall(request).execute();
                        // Closing releases the body only; the status code is still read
                        // afterwards.
                        response.close();
                        if (!response.isSuccessful()) {
                            AppLog.debug("review of " + sessionId + " refused: " + response.code());
                        }
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
