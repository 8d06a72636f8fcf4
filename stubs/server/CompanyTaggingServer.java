/*
 * Stand-in for the fair's company-tagging page, which can't be had here. It runs in memory on
 * localhost, takes the visitor's themes posted as {"themes": {...}} and answers an HTML page that
 * lists the companies tagged with any of them, each linked as <address>company/<id>.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyTaggingServer implements HttpHandler {

    private final HttpServer server;
    private final Map<String, String> names = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> tags = new LinkedHashMap<String, List<String>>();

    public CompanyTaggingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address of the page. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void addCompany(String id, String name, String... themeIds) {
        names.put(id, name);
        tags.put(id, Arrays.asList(themeIds));
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        List<String> themeIds = new ArrayList<String>();
        try {
            String body = new String(AccountPortalServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject themes = body.isEmpty() ? new JSONObject() : new JSONObject(body).getJSONObject("themes");
            for (Iterator<String> codes = themes.keys(); codes.hasNext(); ) {
                Object value = themes.get(codes.next());
                List<JSONArray> lists = new ArrayList<JSONArray>();
                if (value instanceof JSONArray) {
                    lists.add((JSONArray) value);
                } else {
                    for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                        lists.add(((JSONObject) value).getJSONArray(keys.next()));
                    }
                }
                for (JSONArray list : lists) {
                    for (int i = 0; i < list.length(); i++) {
                        themeIds.add(list.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            AccountPortalServer.respond(exchange, 400, "text/plain", e.getMessage());
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><ul>");
        for (String id : names.keySet()) {
            if (!Collections.disjoint(tags.get(id), themeIds)) {
                page.append("<li><a href=\"").append(getUrl()).append("company/").append(id).append("\">")
                        .append(names.get(id)).append("</a></li>");
            }
        }
        AccountPortalServer.respond(exchange, 200, "text/html", page.append("</ul></body></html>").toString());
    }
}
