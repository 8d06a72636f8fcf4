/*
 * Stand-in for LinkedIn's profile API (v1 "people/~"), which can't be had here. It runs in memory
 * on localhost and answers the signed-in member's profile with the fields the request selects,
 * e.g. ~:(first-name,email-address,positions:(title)) gives firstName, emailAddress and positions.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInApiServer implements HttpHandler {

    private final HttpServer server;
    private JSONObject member = new JSONObject();

    public LinkedInApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address to configure as linkedin_api_url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The profile of the member who signs in, under the API's field names (firstName, ...). */
    public synchronized void setMember(JSONObject member) {
        this.member = member;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        if (!path.startsWith("/v1/people/~:(") || !path.endsWith(")")) {
            AccountPortalServer.respond(exchange, 404, "text/plain", "not found");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            int depth = 0;
            StringBuilder field = new StringBuilder();
            for (char c : (path.substring(14, path.length() - 1) + ",").toCharArray()) {
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                if (c == ',' && depth == 0) {
                    String name = camelCase(field.toString().replaceAll("[:(].*", ""));
                    if (member.has(name)) {
                        answer.put(name, member.get(name));
                    }
                    field.setLength(0);
                } else {
                    field.append(c);
                }
            }
        } catch (JSONException e) {
            AccountPortalServer.respond(exchange, 500, "text/plain", e.getMessage());
            return;
        }
        AccountPortalServer.respond(exchange, 200, "application/json", answer.toString());
    }

    private static String camelCase(String name) {
        StringBuilder out = new StringBuilder();
        for (String part : name.split("-")) {
            out.append(out.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return out.toString();
    }
}
