package de.teldatix.android.eyeguidecf.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP requests of the app's pages.
 */
public class HttpUtils {

    /** Posts the body and appends the reply to out; the reply's status code is returned. */
    public static int post(String url, byte[] body, String contentType, StringBuffer out) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(15L, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(url).post(RequestBody.create(MediaType.parse(contentType), body)).build();
        Response response = client.newCall(request).execute();
        try {
            out.append(response.body().string());
            return response.code();
        } finally {
            response.close();
        }
    }
}
