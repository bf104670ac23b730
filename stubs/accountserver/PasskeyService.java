// Part of the game-account server stand-in (see AccountServer): the passkey service, standing for the ITRI FIDO2
// user-side API that the plug-in calls (app.passkey2.ItriUserSideApi, fido2.Fido2Client) at the addresses of the
// settings' ITRI_FIDO2Settings. Served on the account server's own paths, /fido2/<API name>; enable() puts them in the
// settings. It issues challenges, keeps the passkeys registered per player in sns.passkeys (their public keys here),
// checks that a registration answers a challenge issued to the player, and that an authentication answers its
// challenge with a passkey of the player and a valid signature; it then answers a verify-only token that cmd 139
// takes. Registration and authentication carry the user token of cmd 138 (Bearer); a passkey login needs none.
package accountserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PasskeyService {

    private static final String[] APIS = {"RegistrationInitialize", "RegistrationFinalize", "AuthenticationInitialize",
            "AuthenticationFinalize", "PasskeyLoginInitialize", "PasskeyLoginFinalize"};

    /** The relying party the passkeys are made for. */
    public String rpId = "localhost";
    /** The public keys (X.509 SubjectPublicKeyInfo) of the registered passkeys, by credential id. */
    public final Map<String, byte[]> publicKeys = new HashMap<>();
    /** Challenges not yet answered -> whom they were issued to: a player id, or the id of a login flow. */
    private final Map<String, String> challenges = new HashMap<>();
    private final AccountServer server;

    PasskeyService(AccountServer server) {
        this.server = server;
    }

    /** A call refused with an HTTP status. */
    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Offers the service in the settings (cmd 11): FIDO2 on, the relying party and this service's paths. */
    public void enable() throws JSONException {
        String base = server.url().substring(0, server.url().lastIndexOf('/')) + "/fido2/";
        JSONObject urls = new JSONObject();
        for (String api : APIS) urls.put(api, base + api);
        server.fido2Enabled = true;
        server.fido2Settings = new JSONObject().put("rpID", rpId).put("usersideApiUrl", urls);
    }

    void serve(HttpExchange ex) throws IOException {
        String api = ex.getRequestURI().getPath().substring("/fido2/".length());
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
        int status = 200;
        String body;
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (server) {
                body = answer(api, token, req).toString();
            }
        } catch (Refused e) {
            status = e.status;
            body = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            status = 400;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        AccountServer.respond(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String api, String token, JSONObject req) throws Refused, JSONException, GeneralSecurityException {
        switch (api) {
            case "RegistrationInitialize": {
                String player = user(token, req);
                return new JSONObject().put("rp", new JSONObject().put("id", rpId).put("name", rpId))
                        .put("user", new JSONObject().put("id", b64(player.getBytes(StandardCharsets.UTF_8))).put("name", player)
                                .put("displayName", req.optString("displayName", player)))
                        .put("challenge", challenge(player))
                        .put("pubKeyCredParams", new JSONArray().put(new JSONObject().put("type", "public-key").put("alg", -7)))
                        .put("excludeCredentials", descriptors(player)).put("attestation", "none")
                        .put("authenticatorSelection", new JSONObject().put("residentKey", "required").put("userVerification", "required"));
            }
            case "RegistrationFinalize": {
                String player = user(token, req);
                JSONObject credential = req.getJSONObject("credential");
                JSONObject response = credential.getJSONObject("response");
                answered(response, "webauthn.create", player);
                String id = credential.getString("id");
                publicKeys.put(id, Base64.getUrlDecoder().decode(response.getString("publicKey")));
                server.sns.passkeys.computeIfAbsent(player, k -> new ArrayList<>()).add(id);
                return new JSONObject().put("username", player).put("credentialId", id);
            }
            case "AuthenticationInitialize": {
                String player = user(token, req);
                return requestOptions(challenge(player), descriptors(player));
            }
            case "AuthenticationFinalize": {
                String player = user(token, req);
                return verified(player, player, req.getJSONObject("credential"));
            }
            case "PasskeyLoginInitialize": {
                String flow = UUID.randomUUID().toString();
                return new JSONObject().put("options", requestOptions(challenge(flow), new JSONArray()).toString())
                        .put("loginFlowId", flow);
            }
            case "PasskeyLoginFinalize": {
                JSONObject credential = req.getJSONObject("credential");
                String owner = null;
                for (Map.Entry<String, List<String>> e : server.sns.passkeys.entrySet())
                    if (e.getValue().contains(credential.optString("id"))) owner = e.getKey();
                if (owner == null) throw new Refused(404, "passkey not registered");
                return verified(owner, req.optString("loginFlowId"), credential);
            }
        }
        throw new Refused(404, "no API " + api);
    }

    // the player whom the user token of cmd 138 was issued to, who must be the one named
    private String user(String token, JSONObject req) throws Refused {
        String player = server.sns.itriTokens.get(token);
        if (player == null || !player.equals(req.optString("username"))) throw new Refused(401, "user token not valid");
        return player;
    }

    private String challenge(String issuedTo) {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        String challenge = b64(random);
        challenges.put(challenge, issuedTo);
        return challenge;
    }

    private JSONArray descriptors(String player) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : server.sns.passkeys.getOrDefault(player, new ArrayList<>()))
            list.put(new JSONObject().put("type", "public-key").put("id", id));
        return list;
    }

    private JSONObject requestOptions(String challenge, JSONArray allowed) throws JSONException {
        return new JSONObject().put("challenge", challenge).put("rpId", rpId).put("timeout", 60000)
                .put("userVerification", "required").put("allowCredentials", allowed);
    }

    // the client data of a response is of the given type and answers a challenge issued to issuedTo; returns it
    private byte[] answered(JSONObject response, String type, String issuedTo) throws Refused, JSONException {
        byte[] clientData = Base64.getUrlDecoder().decode(response.getString("clientDataJSON"));
        JSONObject c = new JSONObject(new String(clientData, StandardCharsets.UTF_8));
        if (!type.equals(c.optString("type")) || !issuedTo.equals(challenges.remove(c.optString("challenge"))))
            throw new Refused(400, "challenge not issued to " + issuedTo);
        return clientData;
    }

    // an assertion by a passkey of the player, answering a challenge issued to issuedTo: a verify-only token for cmd 139
    private JSONObject verified(String player, String issuedTo, JSONObject credential)
            throws Refused, JSONException, GeneralSecurityException {
        JSONObject response = credential.getJSONObject("response");
        byte[] clientData = answered(response, "webauthn.get", issuedTo);
        String id = credential.getString("id");
        if (!server.sns.passkeys.getOrDefault(player, new ArrayList<>()).contains(id)) throw new Refused(404, "passkey not registered");
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKeys.get(id))));
        verifier.update(Base64.getUrlDecoder().decode(response.getString("authenticatorData")));
        verifier.update(MessageDigest.getInstance("SHA-256").digest(clientData));
        if (!verifier.verify(Base64.getUrlDecoder().decode(response.getString("signature")))) throw new Refused(400, "bad signature");
        String token = UUID.randomUUID().toString().replace("-", "");
        server.sns.verifyTokens.put(token, player);
        return new JSONObject().put("data", token);
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
