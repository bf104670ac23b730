// Part of the game-account server stand-in (see AccountServer): the gift codes (cmd 61).
package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import accountserver.AccountServer.Account;

import static accountserver.AccountServer.ok;
import static accountserver.AccountServer.status;

public class GiftCommands implements AccountServer.Commands {

    /** One gift code: how often it may be used in all, by whom it was used, and the gifts it gives. */
    public static class GiftCode {
        public boolean enabled = true;
        public long expires = Long.MAX_VALUE;
        public String serverId; // null: any server
        public int usesLeft;
        public final int rewards;
        public final Set<String> usedBy = new HashSet<>();

        GiftCode(int uses, int rewards) {
            usesLeft = uses;
            this.rewards = rewards;
        }
    }

    public final Map<String, GiftCode> giftCodes = new HashMap<>();
    /** "serverID/characterID" -> gifts redeemed and not yet claimed in the game. */
    public final Map<String, Integer> unclaimed = new HashMap<>();

    public GiftCode addCode(String code, int uses, int rewards) {
        GiftCode g = new GiftCode(uses, rewards);
        giftCodes.put(code, g);
        return g;
    }

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        if (cmd != 61) return null;
        JSONObject refused = server.checkSession(req);
        if (refused != null) return refused;
        return giftCode(server.sessionOf(req).account, req);
    }

    private synchronized JSONObject giftCode(Account a, JSONObject req) throws JSONException {
        // the character must be the one cmd 136 set for this account
        if (a.characterId == null || !a.characterId.equals(req.optString("characterID"))
                || !a.serverId.equals(req.optString("serverID"))) return status(62, "61014");
        String character = a.serverId + "/" + a.characterId;
        if (req.optInt("action") == 2)
            return ok(62).put("giftCount", String.valueOf(unclaimed.getOrDefault(character, 0)));
        GiftCode g = giftCodes.get(req.optString("giftCode"));
        if (g == null) return status(62, "61009");
        if (!g.enabled) return status(62, "61010");
        if (System.currentTimeMillis() > g.expires) return status(62, "61013");
        if (g.serverId != null && !g.serverId.equals(a.serverId)) return status(62, "61017");
        if (g.usedBy.contains(character)) return status(62, "61005");
        if (g.usesLeft <= 0) return status(62, "61015");
        g.usesLeft--;
        g.usedBy.add(character);
        int count = unclaimed.getOrDefault(character, 0) + g.rewards;
        unclaimed.put(character, count);
        return ok(62).put("giftToken", UUID.randomUUID().toString()).put("giftCount", String.valueOf(count));
    }
}
