/*
 * The public calls build a JSON body with body() and hand it to post(), which runs the HTTP
 * exchange on one shared background thread and reads the reply with read(). The two passkey-login
 * calls wrap their callback with asJson so they get a parsed JSONObject. accessToken is static and
 * shared by every call, so it must be set before a call is posted if the Authorization header is
 * needed. Callbacks run on the worker thread, one call after another.
 */
package fido2;

import app.passkey2.ItriUserSideApi;

import com.pribevan.mars.core.common.utils.UjLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP client of the ITRI user-side FIDO2 API. Each call POSTs a JSON body to the URL that
 * ItriUserSideApi holds for it, with the token from the ITRI user-token action as bearer token,
 * and reports the reply body. A reply outside 2xx fails with a Fido2ApiException.
 */
public class Fido2Client {

    /**
     * A single thread runs the requests strictly in submission order, and every callback fires on
     * that thread, not the caller's.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * An empty token means no Authorization header is sent; a null token is stored as empty.
     */
    private static String accessToken = "";
    /**
     * Kept only for callers to store and read back; no request here uses it.
     */
    private static JSONArray allowedCredentialIds = new JSONArray();

    public static class Fido2ApiException extends Exception {
        /**
         * The HTTP status of a reply outside 2xx.
         */
        private final int httpCode;

        public Fido2ApiException(int httpCode, String message) {
            super(message);
            this.httpCode = httpCode;
        }

        public int getHttpCode() {
            return httpCode;
        }
    }

    public static void setAccessToken(String token) {
        accessToken = token == null ? "" : token;
    }

    public static JSONArray getAllowedCredentialIds() {
        return allowedCredentialIds;
    }

    public static void setAllowedCredentialIds(JSONArray ids) {
        allowedCredentialIds = ids == null ? new JSONArray() : ids;
    }

    /** Returns the creation options (PublicKeyCredentialCreationOptions JSON) for the user. */
    public static void startRegistration(String username, String displayName, ResultCallback<String> callback) {
        post("RegistrationInitialize", body("username", username, "displayName", displayName), callback);
    }

    /** Sends the registration response JSON of the new credential. */
    public static void finishRegistration(String username, String credentialJson, ResultCallback<String> callback) {
        post("RegistrationFinalize", body("username", username, "credential", credentialJson), callback);
    }

    /** Returns the request options (PublicKeyCredentialRequestOptions JSON) for the user. */
    public static void startAuthentication(String username, ResultCallback<String> callback) {
        post("AuthenticationInitialize", body("username", username), callback);
    }

    /** Sends the authentication response JSON; the reply holds {"data": ...}. */
    public static void finishAuthentication(String username, String credentialJson, ResultCallback<String> callback) {
        post("AuthenticationFinalize", body("username", username, "credential", credentialJson), callback);
    }

    /** Returns {"options": ..., "loginFlowId": ...} for a login without a user name. */
    public static void startPasskeyLogin(ResultCallback<JSONObject> callback) {
        post("PasskeyLoginInitialize", new JSONObject(), asJson(callback));
    }

    /** Sends the authentication response JSON of the login flow; the reply holds {"data": ...}. */
    public static void finishPasskeyLogin(String loginFlowId, String credentialJson, ResultCallback<JSONObject> callback) {
        post("PasskeyLoginFinalize", body("loginFlowId", loginFlowId, "credential", credentialJson), asJson(callback));
    }

    private static JSONObject body(String... pairs) {
        JSONObject json = new JSONObject();
        try {
            // Keys and values alternate; a trailing key without a value is skipped, e.g. three
            // arguments give one pair.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // The credential goes as an object when it is JSON text, as the server parses it.
                String value = pairs[i + 1] == null ? "" : pairs[i + 1];
                // Only a "credential" value that starts with "{" is nested as an object; any other
                // value stays a string.
                json.put(pairs[i], "credential".equals(pairs[i]) && value.startsWith("{") ? new JSONObject(value) : value);
            }
        } catch (Exception e) {
            // A parse failure ends the loop, so the body holds only the pairs put before it.
            UjLog.LogErr("Fido2Client body", e);
        }
        return json;
    }

    /**
     * A reply that is not a JSON object is reported as a failure with code -1, even though the
     * HTTP status was 2xx.
     */
    private static ResultCallback<String> asJson(ResultCallback<JSONObject> callback) {
        return new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                    callback.onFailure(-1, e);
                    return;
                }
                callback.onSuccess(json);
            }

            @Override
            public void onFailure(int code, Exception e) {
                callback.onFailure(code, e);
            }
        };
    }

    private static void post(String apiName, JSONObject body, ResultCallback<String> callback) {
        // The URL is looked up when the call is made, before the task is queued.
        String url = ItriUserSideApi.getApiUrl(apiName);
        executor.execute(() -> {
            HttpURLConnection conn = null;
            int code = -1;
            String reply;
            try {
                // This failure is reported with code -1, since no status has been read yet.
                if (url == null || url.isEmpty()) {
                    throw new IllegalStateException("No URL for " + apiName);
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (!accessToken.isEmpty()) {
                    conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                code = conn.getResponseCode();
                // Statuses below 400, 3xx included, read the input stream; the error stream can be
                // null, and read then returns "".
                reply = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            } catch (Exception e) {
                UjLog.LogWarn("Fido2Client " + apiName + " failed: " + e.getMessage());
                // The callback runs before the finally block disconnects.
                callback.onFailure(code, e);
                return;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Any status outside 200–299 fails, 3xx included, with the reply body in the exception
            // message.
            if (code < 200 || code >= 300) {
                callback.onFailure(code, new Fido2ApiException(code, apiName + " HTTP " + code + ": " + reply));
            } else {
                callback.onSuccess(reply);
            }
        });
    }

    /**
     * Closes the stream and decodes the whole body as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }
}
