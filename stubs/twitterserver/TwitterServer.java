// Stand-in for Twitter's OAuth 1.0a endpoints (not part of the plug-in): a plain HTTP server on 127.0.0.1 with
// request_token, authenticate (the page the login web view loads) and access_token. It checks each request's
// HMAC-SHA1 signature with the consumer secret it is configured with, and issues tokens from its state: the app's
// keys and the user signed in on the page, whom a run sets. twitter4j reaches it through its twitter4j.oauth.*URL
// settings (urls()).
package twitterserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import accountserver.AccountServer;

public class TwitterServer {
    /** The app's keys, as registered with Twitter. */
    public String consumerKey = "", consumerSecret = "";
    /** The user signed in on the authenticate page, who approves the app; none set: the page waits. */
    public String userId = "", screenName = "";
    /** Request tokens not yet exchanged: token -> {secret, callback, verifier, user id, screen name}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    /** Access tokens issued, by user id: {token, secret, screen name}. */
    public final Map<String, String[]> accessTokens = new HashMap<>();
    private HttpServer http;

    public TwitterServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/oauth/request_token", this::serve);
        http.createContext("/oauth/authenticate", this::serve);
        http.createContext("/oauth/authorize", this::serve);
        http.createContext("/oauth/access_token", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** twitter4j's settings that lead its OAuth calls here, as system properties take them. */
    public Map<String, String> urls() {
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/oauth/";
        return Map.of("twitter4j.oauth.requestTokenURL", base + "request_token",
                "twitter4j.oauth.authorizationURL", base + "authorize",
                "twitter4j.oauth.authenticationURL", base + "authenticate",
                "twitter4j.oauth.accessTokenURL", base + "access_token");
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        AccountServer.form(ex.getRequestURI().getRawQuery(), params);
        if (path.endsWith("/authenticate") || path.endsWith("/authorize")) {
            String[] t = requestTokens.get(params.get("oauth_token"));
            if (t == null) { respond(ex, 401, error(89, "Invalid or expired token.")); return; }
            if (userId.isEmpty()) { respond(ex, 200, ""); return; }
            t[2] = UUID.randomUUID().toString().replace("-", "");
            t[3] = userId;
            t[4] = screenName;
            ex.getResponseHeaders().add("Location", t[1] + (t[1].contains("?") ? "&" : "?") + "oauth_token="
                    + enc(params.get("oauth_token")) + "&oauth_verifier=" + t[2]);
            respond(ex, 302, "");
            return;
        }
        AccountServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        String token = params.get("oauth_token");
        String[] request = token == null ? null : requestTokens.get(token);
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + path;
        boolean exchange = path.endsWith("/access_token");
        if (exchange && (request == null || request[2] == null || !request[2].equals(params.get("oauth_verifier")))) {
            // a request token is exchanged once, with the verifier its approval gave
            respond(ex, 401, error(89, "Invalid or expired token."));
        } else if (!consumerKey.equals(params.get("oauth_consumer_key"))
                || !sign(ex.getRequestMethod(), url, params, exchange ? request[0] : "").equals(params.get("oauth_signature"))) {
            respond(ex, 401, error(32, "Could not authenticate you."));
        } else if (exchange) {
            requestTokens.remove(token);
            String[] a = accessTokens.computeIfAbsent(request[3], u -> new String[]{u + "-" + UUID.randomUUID().toString().replace("-", ""),
                    UUID.randomUUID().toString().replace("-", ""), request[4]});
            respond(ex, 200, "oauth_token=" + a[0] + "&oauth_token_secret=" + a[1] + "&user_id=" + request[3]
                    + "&screen_name=" + enc(request[4]));
        } else {
            String[] t = {UUID.randomUUID().toString().replace("-", ""), params.getOrDefault("oauth_callback", "oob"), null, null, null};
            String id = UUID.randomUUID().toString().replace("-", "");
            requestTokens.put(id, t);
            respond(ex, 200, "oauth_token=" + id + "&oauth_token_secret=" + t[0] + "&oauth_callback_confirmed=true");
        }
    }

    /** The user an access token was issued to: {user id, screen name}, or null. */
    public synchronized String[] userOf(String accessToken) {
        for (Map.Entry<String, String[]> e : accessTokens.entrySet())
            if (e.getValue()[0].equals(accessToken)) return new String[]{e.getKey(), e.getValue()[2]};
        return null;
    }

    /** OAuth 1.0a HMAC-SHA1 over the method, the URL and the sorted parameters (all but the signature). */
    private String sign(String method, String url, Map<String, String> params, String tokenSecret) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> p : params.entrySet())
            if (!p.getKey().equals("oauth_signature") && !p.getKey().equals("realm")) pairs.add(enc(p.getKey()) + "=" + enc(p.getValue()));
        pairs.sort(null);
        String base = method.toUpperCase() + "&" + enc(url) + "&" + enc(String.join("&", pairs));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}";
    }

    private static void respond(HttpExchange ex, int code, String body) throws IOException {
        AccountServer.respond(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }
}
