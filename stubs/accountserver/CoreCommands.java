// Part of the game-account server stand-in (see AccountServer): the error-log command and the game's additional
// commands (sent through MarsPlatform.AdditionalApiProtocol / AdditionalMarsProtocol with the game's own ids), and the
// game's own web API (LoginMgr.SendSessionToGameServer, GetIsBind, GetNickname), where a game points its game agent here.
package accountserver;

import com.pribevan.mars.core.common.utils.Base64Kit;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.webapi.LoginSessionRequest;

public class CoreCommands implements AccountServer.Commands {
    /** The game's additional commands that the stand-in knows: save the given values, load them back. */
    public static final int GAME_SAVE = 9001, GAME_LOAD = 9003;

    /** The error logs received (cmd 30), each with the player who sent it. */
    public final List<JSONObject> logs = new ArrayList<>();
    /** The players whose access token the game's web API accepted, in order. */
    public final List<String> gameLogins = new ArrayList<>();
    /** The values each player saved with GAME_SAVE, as the comma-joined text the plug-in sends. */
    public final Map<String, String> gameData = new HashMap<>();

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        if (cmd != 30 && cmd != GAME_SAVE && cmd != GAME_LOAD) return null;
        JSONObject refused = server.checkSession(req);
        if (refused != null) return refused;
        String playerId = server.sessionOf(req).account.playerId;
        switch (cmd) {
            case 30:
                logs.add(new JSONObject().put("playerId", playerId).put("type", req.optInt("l2s_type"))
                        .put("log", req.optString("l2s_log")).put("stackTrace", req.optString("l2s_stackTrace")));
                return AccountServer.ok(31);
            case GAME_SAVE: {
                // data: "v1,v2,...," (every value followed by a comma)
                String data = req.optString("data");
                gameData.put(playerId, data);
                return AccountServer.ok(cmd + 1).put("count", data.isEmpty() ? 0 : data.split(",").length);
            }
            default:
                return AccountServer.ok(cmd + 1).put("data", gameData.getOrDefault(playerId, ""));
        }
    }

    /**
     * The game's web API: checks the request's signature with the web API key the game shares with the
     * plug-in (code 1 when it fails), then answers its method from the accounts: "login" (cmd 48) who owns the access
     * token, "getIsBind" whether the player is bound and to which platforms (the bind tags), "getNickname" and
     * "setNickname" the player's nickname; "CheckEventData" and "SendTradeData" only whether the player exists. Code 0
     * answers, 2 is an unknown token or player, 3 an unknown method.
     */
    String webApi(AccountServer server, String signedRequest) {
        JSONObject r = new JSONObject();
        try {
            byte[] payload = Base64Kit.Urlsafe_Decode(signedRequest.substring(signedRequest.indexOf('.') + 1));
            JSONObject req = new JSONObject(new String(payload, "UTF-8"));
            String method = req.optString("method");
            r.put("reply", "49").put("code", "2");
            if (!LoginSessionRequest.sign(payload, "YOUR_WEB_API_KEY").equals(signedRequest)) {
                r.put("code", "1");
            } else if (method.equals("login")) {
                String token = req.optString("session");
                for (AccountServer.Session s : server.sessions.values()) {
                    if (!s.accessToken.equals(token)) continue;
                    gameLogins.add(s.account.playerId);
                    r.put("code", "0").put("playerid", s.account.playerId)
                            .put("time", String.valueOf(System.currentTimeMillis() / 1000)).put("os", 1);
                }
            } else {
                AccountServer.Account a = server.accountsByPlayerId.get(
                        req.optString("playerId", req.optString("uid", req.optString("gid"))));
                if (a != null) r.put("code", "0").put("playerId", a.playerId);
                switch (method) {
                    case "getIsBind":
                        if (a != null) r.put("isBind", a.bindings.isEmpty() ? "0" : "1")
                                .put("platform", String.join(",", a.bindings.keySet()));
                        break;
                    case "setNickname":
                        if (a != null) a.nickname = req.optString("nickname");
                        // fall through: the reply names the nickname kept
                    case "getNickname":
                        if (a != null) r.put("nickname", a.nickname);
                        break;
                    case "CheckEventData":
                    case "SendTradeData":
                        break;
                    default:
                        r.put("code", "3");
                }
            }
            return new JSONObject().put("SVRCB", new JSONObject().put("0", r)).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
