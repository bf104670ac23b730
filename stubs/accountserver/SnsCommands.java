// Part of the game-account server stand-in (see AccountServer): the Play Games link and passkey commands.
package accountserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SnsCommands implements AccountServer.Commands {

    /** What Google's token exchange answers for a Play Games server auth code: the PGS player id. */
    public final Map<String, String> playGamesCodes = new HashMap<>();
    /** PGS player id -> the account it is linked to. */
    public final Map<String, AccountServer.Account> playGamesLinks = new HashMap<>();

    /** Passkey credential ids registered (through the passkey service, PasskeyService) per player id. */
    public final Map<String, List<String>> passkeys = new HashMap<>();
    /** ITRI user tokens handed out by cmd 138 -> the player id they were issued for. */
    public final Map<String, String> itriTokens = new HashMap<>();
    /** Verify-only tokens the passkey service answers an authentication with -> the player id; cmd 139 takes one. */
    public final Map<String, String> verifyTokens = new HashMap<>();

    /** Registers the PGS player that Google would report for a server auth code. */
    public void addPlayGamesCode(String authCode, String pgsId) {
        playGamesCodes.put(authCode, pgsId);
    }

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        switch (cmd) {
            case 125: return playGamesToken(server, req.optString("session"), req.optString("PGSToken"));
            case 138: return itriUserToken(server, req.optString("playerId"));
            case 139: {
                JSONObject refused = server.checkSession(req);
                return refused != null ? refused : itriAuthentication(req);
            }
        }
        return null;
    }

    // session: the device id; PGSToken: the server auth code. An unlinked PGS player is linked to the account
    // logged in on that device; the reply tells the linked account, so a device without one can adopt it.
    private JSONObject playGamesToken(AccountServer server, String deviceId, String authCode) throws JSONException {
        String pgsId = playGamesCodes.remove(authCode); // a server auth code is good for one exchange
        if (pgsId == null) return AccountServer.status(1251, "125001");
        JSONObject data = new JSONObject().put("PGSID", pgsId);
        AccountServer.Account linked = playGamesLinks.get(pgsId);
        if (linked == null) {
            for (AccountServer.Session s : server.sessions.values())
                if (s.deviceId.equals(deviceId)) linked = s.account;
            if (linked != null) playGamesLinks.put(pgsId, linked);
        }
        if (linked != null) {
            data.put("LinkedAccountId", linked.accountId).put("LinkedPlayerId", linked.playerId)
                    .put("bindPlatform", new JSONObject(linked.bindings)).put("pwd_version", String.valueOf(linked.pwdVersion));
        }
        return AccountServer.ok(1251).put("PGS_Data", data);
    }

    // playerId: whose passkeys; the token authorises the passkey service's calls for that player
    private JSONObject itriUserToken(AccountServer server, String playerId) throws JSONException {
        if (!server.accountsByPlayerId.containsKey(playerId)) return AccountServer.status(1381, "138002");
        String token = UUID.randomUUID().toString().replace("-", "");
        itriTokens.put(token, playerId);
        JSONArray allowed = new JSONArray(passkeys.getOrDefault(playerId, new ArrayList<>()));
        return AccountServer.ok(1381).put("token", token)
                .put("user", new JSONObject().put("username", playerId).put("allowCredentials", allowed));
    }

    // action 3 verifies an authentication token, action 4 deletes the credential "credentialId"
    private JSONObject itriAuthentication(JSONObject req) throws JSONException {
        String playerId = verifyTokens.remove(req.optString("verifyToken"));
        if (playerId == null) return AccountServer.status(1391, "139004");
        if ("4".equals(req.optString("action"))) {
            List<String> ids = passkeys.get(playerId);
            if (ids == null || !ids.remove(req.optString("credentialId"))) return AccountServer.status(1391, "139005");
        }
        return AccountServer.ok(1391).put("developerExtData", req.optString("developerExtData"));
    }
}
