/*
 * Stand-in for the fair's favourites-sync server, which can't be had here. It runs in memory on
 * localhost: it knows accounts, checks user and password, or in e-mail-only mode the e-mail alone
 * (mailing a confirmation link first, the path confirm?user=USER), or the token its login page
 * gave; it merges the device's favourites into the account's and answers with the merged list.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavSyncServer implements HttpHandler {

    /** An account of the sync; its favourites are "TYP/ID" keys in their order. */
    public static class Account {
        public final String pass;
        public boolean locked;
        public boolean confirmed;
        public int mailsSent;
        public final List<String> favorites = new ArrayList<String>();

        Account(String pass) {
            this.pass = pass;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();

    public FavSyncServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address to configure as favsync_url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized Account addAccount(String user, String pass, String... favorites) {
        Account account = new Account(pass);
        for (String favorite : favorites) {
            account.favorites.add(favorite);
        }
        accounts.put(user, account);
        return account;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = AccountPortalServer.parseForm(new String(AccountPortalServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = accounts.get(form.get("user"));
        try {
            if (path.equals("sync")) {
                if (authorization != null) {
                    account = tokens.get(authorization.substring("Bearer ".length()));
                    if (account == null) {
                        respond(exchange, 401, "");
                        return;
                    }
                } else if (!form.containsKey("pass")) {
                    if (account == null) {
                        respond(exchange, 404, "");
                        return;
                    } else if (account.locked) {
                        respond(exchange, 401, "");
                        return;
                    } else if (!account.confirmed) {
                        account.mailsSent++;
                        respond(exchange, 204, "");
                        return;
                    }
                } else if (account == null || account.locked || !account.pass.equals(form.get("pass"))) {
                    respond(exchange, 401, "");
                    return;
                }
                respond(exchange, 200, merge(account, new JSONArray(form.get("favorites"))).toString());
            } else if (path.equals("login") && form.containsKey("user")) {
                if (account == null || account.locked || !account.pass.equals(form.get("pass"))) {
                    respond(exchange, 401, LOGIN_PAGE);
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, account);
                exchange.getResponseHeaders().set("Location", getUrl() + "login/done?access_token=" + token);
                respond(exchange, 302, "");
            } else if (path.equals("login")) {
                respond(exchange, 200, LOGIN_PAGE);
            } else if (path.equals("confirm")) {
                // the confirmation link of the mail, confirm?user=USER
                account = accounts.get(AccountPortalServer.parseForm(exchange.getRequestURI().getRawQuery()).get("user"));
                if (account == null) {
                    respond(exchange, 404, "");
                    return;
                }
                account.confirmed = true;
                respond(exchange, 200, "<html><body>Confirmed</body></html>");
            } else if (path.equals("login/done")) {
                respond(exchange, 200, "<html><body>OK</body></html>");
            } else {
                respond(exchange, 404, "");
            }
        } catch (JSONException e) {
            respond(exchange, 400, e.getMessage());
        }
    }

    private static final String LOGIN_PAGE = "<html><head><title>Favourites - oauth2</title></head><body>"
            + "<form method=\"post\" action=\"/login\"><input name=\"user\"><input name=\"pass\" type=\"password\">"
            + "<input type=\"submit\"></form></body></html>";

    /** The device's favourites in their order, then the account's others; the account keeps the result. */
    private static JSONArray merge(Account account, JSONArray device) throws JSONException {
        List<String> merged = new ArrayList<String>();
        for (int i = 0; i < device.length(); i++) {
            JSONObject favorite = device.getJSONObject(i);
            merged.add(favorite.getString("type") + "/" + favorite.getString("id"));
        }
        for (String favorite : account.favorites) {
            if (!merged.contains(favorite)) {
                merged.add(favorite);
            }
        }
        account.favorites.clear();
        account.favorites.addAll(merged);
        JSONArray result = new JSONArray();
        for (String favorite : merged) {
            int slash = favorite.indexOf('/');
            result.put(new JSONObject().put("type", favorite.substring(0, slash)).put("id", favorite.substring(slash + 1)));
        }
        return result;
    }

    private static void respond(HttpExchange exchange, int code, String text) throws IOException {
        AccountPortalServer.respond(exchange, code, "text/html", text);
    }
}
