/*
 * Stand-in for the fair's matchmaking server, which can't be had here. It runs in memory on
 * localhost and does the work from what MatchmakingClient sends: register, user, resend,
 * matches, contact and user/delete.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Photo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchmakingServer implements HttpHandler {

    /** A registered visitor. */
    public static class User {
        public final String id;
        public VCard vcard;
        public JSONObject themes;
        public boolean confirmed;
        public int codesSent = 1;
        /** Messages of this user's contact requests, by the contacted user's id. */
        public final Map<String, String> contacts = new LinkedHashMap<String, String>();

        User(String id) {
            this.id = id;
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private int nextId = 1;

    public MatchmakingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address to configure as matchmaking_url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized User getUser(String id) {
        return users.get(id);
    }

    /** What the link in the confirmation e-mail does. */
    public synchronized void confirm(String id) {
        users.get(id).confirmed = true;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = AccountPortalServer.parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = AccountPortalServer.readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        User me = users.get(query.get("me"));
        try {
            if (path.equals("register")) {
                Map<String, String> parts = parseMultipart(body, contentType);
                VCard vcard = Ezvcard.parse(parts.get("vcf")).first();
                if (vcard == null) {
                    respond(exchange, 400, "no vcard");
                    return;
                }
                User user = findByEmail(vcard);
                if (user == null) {
                    user = new User(String.valueOf(nextId++));
                    users.put(user.id, user);
                }
                user.vcard = vcard;
                user.themes = new JSONObject(parts.get("themes"));
                respond(exchange, 200, new JSONObject().put("id", user.id).toString());
            } else if (me == null) {
                respond(exchange, 404, "unknown user");
            } else if (path.equals("user")) {
                respond(exchange, 200, me.confirmed ? "\"1\"" : "\"0\"");
            } else if (path.equals("resend")) {
                me.codesSent++;
                respond(exchange, 200, "");
            } else if (path.equals("matches")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                respond(exchange, 200, matches(me, request.optJSONObject("themes")).toString());
            } else if (path.equals("contact")) {
                if (!users.containsKey(query.get("contact"))) {
                    respond(exchange, 404, "unknown contact");
                    return;
                }
                me.contacts.put(query.get("contact"), AccountPortalServer.parseForm(new String(body, StandardCharsets.UTF_8)).get("message"));
                respond(exchange, 200, "");
            } else if (path.equals("user/delete")) {
                respond(exchange, 200, users.remove(me.id) != null ? "1" : "0");
            } else {
                respond(exchange, 404, "not found");
            }
        } catch (JSONException e) {
            respond(exchange, 400, e.getMessage());
        }
    }

    private User findByEmail(VCard vcard) {
        if (vcard.getEmails().isEmpty()) {
            return null;
        }
        String email = vcard.getEmails().get(0).getValue();
        for (User user : users.values()) {
            if (!user.vcard.getEmails().isEmpty() && user.vcard.getEmails().get(0).getValue().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The other users who chose at least one of the same theme ids. */
    private JSONArray matches(User me, JSONObject themes) throws JSONException {
        Set<String> wanted = themeIds(themes != null ? themes : me.themes);
        JSONArray result = new JSONArray();
        for (User other : users.values()) {
            if (other == me) {
                continue;
            }
            Set<String> common = themeIds(other.themes);
            common.retainAll(wanted);
            if (common.isEmpty()) {
                continue;
            }
            VCard card = other.vcard;
            JSONObject entry = new JSONObject();
            entry.put("id", other.id);
            entry.put("fullname", card.getFormattedName() != null ? card.getFormattedName().getValue() : "");
            entry.put("firstname", card.getStructuredName() != null ? card.getStructuredName().getGiven() : "");
            entry.put("lastname", card.getStructuredName() != null ? card.getStructuredName().getFamily() : "");
            entry.put("title", card.getTitles().isEmpty() ? "" : card.getTitles().get(0).getValue());
            entry.put("organization", card.getOrganization() != null ? card.getOrganization().getValues().get(0) : "");
            entry.put("email", card.getEmails().isEmpty() ? "" : card.getEmails().get(0).getValue());
            entry.put("tel", card.getTelephoneNumbers().isEmpty() ? "" : card.getTelephoneNumbers().get(0).getText());
            entry.put("web", card.getUrls().isEmpty() ? "" : card.getUrls().get(0).getValue());
            // the card's photo as the app reads it: Base64 data, or the address of a linked photo
            Photo photo = card.getPhotos().isEmpty() ? null : card.getPhotos().get(0);
            entry.put("photo", photo == null ? JSONObject.NULL
                    : photo.getData() != null ? Base64.getEncoder().encodeToString(photo.getData()) : photo.getUrl());
            entry.put("match_requested", me.contacts.containsKey(other.id));
            entry.put("match_confirmed", me.contacts.containsKey(other.id) && other.contacts.containsKey(me.id));
            entry.put("themes", other.themes);
            result.put(entry);
        }
        return result;
    }

    /** Every id in a themes object: {code: [ids]} or {code: {key: [ids]}}. */
    private static Set<String> themeIds(JSONObject themes) throws JSONException {
        Set<String> ids = new HashSet<String>();
        Iterator<String> codes = themes.keys();
        while (codes.hasNext()) {
            String code = codes.next();
            Object value = themes.get(code);
            List<JSONArray> lists = new ArrayList<JSONArray>();
            if (value instanceof JSONArray) {
                lists.add((JSONArray) value);
            } else if (value instanceof JSONObject) {
                Iterator<String> keys = ((JSONObject) value).keys();
                while (keys.hasNext()) {
                    lists.add(((JSONObject) value).getJSONArray(keys.next()));
                }
            }
            for (JSONArray list : lists) {
                for (int i = 0; i < list.length(); i++) {
                    ids.add(code + "/" + list.getString(i));
                }
            }
        }
        return ids;
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, String> parseMultipart(byte[] body, String contentType) {
        Map<String, String> parts = new HashMap<String, String>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.UTF_8).split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4);
            parts.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return parts;
    }

    private static void respond(HttpExchange exchange, int code, String text) throws IOException {
        AccountPortalServer.respond(exchange, code, "application/json", text);
    }
}
