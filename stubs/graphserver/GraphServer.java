// Stand-in for Facebook's Graph API (not part of the plug-in): a plain HTTP server on 127.0.0.1 that answers the
// Graph calls the plug-in makes (a user's friends, their app requests, deleting an app request) from its state: the
// users with their access tokens and friends, and the app requests, which a run sets. The Facebook SDK builds
// https://graph.<domain> addresses itself; the test harness leads them here (testing.GraphNetwork).
package graphserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import accountserver.AccountServer;

public class GraphServer {

    /** A Facebook user as the Graph API knows them. */
    public static class User {
        public final String id, name;
        /** Their friends: the friend list shows those who use the app, its summary counts all. */
        public final List<User> friends = new ArrayList<>();
        public boolean usesApp = true;

        public User(String id, String name) {
            this.id = id;
            this.name = name;
        }

        JSONObject ref() throws JSONException {
            return new JSONObject().put("id", id).put("name", name);
        }
    }

    /** The access tokens issued to users of the app. */
    public final Map<String, User> tokens = new HashMap<>();
    /** The app requests by id ("<request>_<recipient id>"), as the Graph API lists them. */
    public final Map<String, JSONObject> requests = new LinkedHashMap<>();
    /** The most items a page of a list holds unless the call asks fewer (its "limit"). */
    public int pageSize = 25;
    private final AtomicLong ids = new AtomicLong(500000000L);
    private HttpServer http;

    public GraphServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** An app request from one user to another, as the game's request dialog leaves it; returns its id. */
    public synchronized String addRequest(User from, User to, String message) throws JSONException {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String id = ids.incrementAndGet() + "_" + to.id;
        requests.put(id, new JSONObject().put("id", id).put("from", from.ref()).put("to", to.ref())
                .put("message", message).put("created_time", time.format(new Date())));
        return id;
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        AccountServer.form(ex.getRequestURI().getRawQuery(), params);
        AccountServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+", "").replaceAll("/+", "/");
        JSONObject reply;
        try {
            User me = tokens.get(params.get("access_token"));
            if (me == null) {
                reply = error(190, "OAuthException", "Invalid OAuth access token.");
            } else if (method.equals("GET") && path.equals("/me/friends")) {
                List<JSONObject> data = new ArrayList<>();
                for (User f : me.friends) if (f.usesApp) data.add(f.ref());
                reply = page(path, data, params).put("summary", new JSONObject().put("total_count", me.friends.size()));
            } else if (method.equals("GET") && path.equals("/me/apprequests")) {
                List<JSONObject> data = new ArrayList<>();
                for (JSONObject r : requests.values()) if (r.getJSONObject("to").getString("id").equals(me.id)) data.add(r);
                reply = page(path, data, params);
            } else if (method.equals("DELETE") && requests.containsKey(path.substring(1))
                    && path.endsWith("_" + me.id)) { // the recipient deletes their request
                requests.remove(path.substring(1));
                reply = new JSONObject().put("success", true);
            } else {
                reply = error(100, "GraphMethodException", "Unsupported " + method.toLowerCase(Locale.ROOT)
                        + " request. Object with ID '" + path.substring(1) + "' does not exist.");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        AccountServer.respond(ex, reply.has("error") ? 400 : 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One page of a list from the "after" cursor on, with the cursors and the next page's address while more remain. */
    private JSONObject page(String path, List<JSONObject> items, Map<String, String> params) throws JSONException {
        int start = params.containsKey("after") ? Integer.parseInt(new String(Base64.getDecoder().decode(params.get("after")))) + 1 : 0;
        int end = Math.min(items.size(), start + Math.min(pageSize, Integer.parseInt(params.getOrDefault("limit", "" + pageSize))));
        JSONObject reply = new JSONObject().put("data", new JSONArray(items.subList(Math.min(start, end), end)));
        if (end > start) {
            String after = cursor(end - 1);
            JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("before", cursor(start)).put("after", after));
            if (end < items.size()) paging.put("next", url() + path + "?access_token="
                    + URLEncoder.encode(params.get("access_token"), StandardCharsets.UTF_8) + "&limit=" + (end - start) + "&after=" + after);
            reply.put("paging", paging);
        }
        return reply;
    }

    private static String cursor(int index) {
        return Base64.getEncoder().encodeToString(Integer.toString(index).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(int code, String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
    }
}
