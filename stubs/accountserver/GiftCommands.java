// Part of the game-account server stand-in (see AccountServer): the gift codes (cmd 61).
package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import accountserver.AccountServer.Account;

import static accountserver.AccountServer.ok;
import static accountserver.AccountServer.status;

public class GiftCommands implements AccountServer.Commands {
    /** Gift code -> how many times it can still be redeemed. */
    public final Map<String, Integer> giftCodes = new HashMap<>();

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        if (cmd != 61) return null;
        JSONObject refused = server.checkSession(req);
        if (refused != null) return refused;
        return giftCode(server.sessionOf(req).account, req);
    }

    private JSONObject giftCode(Account a, JSONObject req) throws JSONException {
        if (a.characterId == null) return status(62, "61014");
        if (req.optInt("action") == 2) return ok(62).put("giftCount", "0");
        Integer count = giftCodes.get(req.optString("giftCode"));
        if (count == null) return status(62, "61009");
        if (count <= 0) return status(62, "61004");
        giftCodes.put(req.optString("giftCode"), count - 1);
        return ok(62).put("giftToken", UUID.randomUUID().toString()).put("giftCount", "0");
    }

}
