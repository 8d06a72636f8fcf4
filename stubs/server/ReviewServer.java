/*
 * Stand-in for the fair's review server, which can't be had here. It runs in memory on
 * localhost and keeps the reviews that ReviewUploader sends: POST /reviews/<session> with the
 * user, the ratings and the comment; GET /reviews/<session> answers the session's reviews.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves reviews over HTTP on a loopback port the system picks. A POST to /reviews/<session>
 * stores the body under its user, replacing that user's earlier review; a body that fails to
 * parse, lacks ratings or user, or has a rating outside 1 to 5 gets status 400. Other methods get
 * the session's reviews as a JSON array.
 */
public class ReviewServer implements HttpHandler {

    private final HttpServer server;
    /** The reviews of each session, by user. */
    private final Map<String, Map<String, JSONObject>> reviews = new LinkedHashMap<String, Map<String, JSONObject>>();

    public ReviewServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reviews/", this);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The reviews a session got, one per user. */
    public synchronized JSONArray getReviews(String sessionId) {
        JSONArray result = new JSONArray();
        Map<String, JSONObject> byUser = reviews.get(sessionId);
        if (byUser != null) {
            for (JSONObject review : byUser.values()) {
                result.put(review);
            }
        }
        return result;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String sessionId = exchange.getRequestURI().getPath().substring("/reviews/".length());
        int status = 200;
        String answer;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject review = new JSONObject(read(exchange.getRequestBody()));
                JSONArray ratings = review.getJSONArray("ratings");
                for (int i = 0; i < ratings.length(); i++) {
                    if (ratings.getLong(i) < 1 || ratings.getLong(i) > 5) {
                        throw new JSONException("rating out of range");
                    }
                }
                synchronized (this) {
                    if (!reviews.containsKey(sessionId)) {
                        reviews.put(sessionId, new LinkedHashMap<String, JSONObject>());
                    }
                    reviews.get(sessionId).put(review.getString("user"), review);
                }
                answer = "{\"status\":\"ok\"}";
            } else {
                answer = getReviews(sessionId).toString();
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
