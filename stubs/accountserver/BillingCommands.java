// Part of the game-account server stand-in (see AccountServer): the store commands (products, orders, verification).
package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import accountserver.AccountServer.Account;

import static accountserver.AccountServer.ok;
import static accountserver.AccountServer.status;

public class BillingCommands implements AccountServer.Commands {

    /** A store order: created by cmd 113 action 20, verified by action 23 (or 21). */
    public static class Order {
        public final String ujOrderId, productId, serverId, characterId;
        public final Account account;
        public String purchaseToken;
        public boolean verified, delivered;

        Order(String ujOrderId, String productId, Account account) {
            this.ujOrderId = ujOrderId;
            this.productId = productId;
            this.account = account;
            serverId = account.serverId;
            characterId = account.characterId;
        }
    }

    /** The game id the settings reply (cmd 11) gives. */
    static final String GAME_ID = "1";

    /** The game's items: item (pay design) id -> store product id. */
    public final Map<Integer, String> products = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** Reward products (Play Points, ids ending ".rew"): product id -> the pay design id the game delivers. */
    public final Map<String, String> rewardProducts = new LinkedHashMap<>();
    /** Reward purchases claimed (cmd 115 action 2), by purchase token. */
    public final Map<String, Order> claimedRewards = new LinkedHashMap<>();
    /** Web-billing pages opened (cmd 86 action 2): token -> the page's address. */
    public final Map<String, String> webBillingPages = new LinkedHashMap<>();
    /** Erolabs billing tokens (cmd 302 action 4), by account. */
    public final Map<Account, String> erolabsTokens = new LinkedHashMap<>();
    /** The app's licence key as registered for the game (base64 X.509 RSA key): cmd 57 must name it, 113 checks with it. */
    public String licenceKey = "";

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        if (cmd != 57 && cmd != 86 && cmd != 111 && cmd != 113 && cmd != 115 && cmd != 124 && cmd != 135
                && cmd != 302) return null;
        JSONObject refused = server.checkSession(req);
        if (refused != null) return refused;
        Account a = server.sessionOf(req).account;
        switch (cmd) {
            case 57: return billingSetup(a, req);
            case 113: return billingAction(server, a, req);
            case 115: return rewardAction(server, a, req);
            case 86: return webBilling(server, a, req);
            case 111: return oneStore(server, a, req);
            case 124: return storeOrder(server, a, req);
            case 302: return erolabs(server, a, req);
            default: return ok(1351).put("orderListCount", String.valueOf(undelivered(a)));
        }
    }

    private static boolean isCharacter(Account a, JSONObject req) {
        return a.characterId != null && a.characterId.equals(req.optString("characterID"))
                && a.serverId.equals(req.optString("serverID"));
    }

    private JSONObject billingSetup(Account a, JSONObject req) throws JSONException {
        if (!licenceKey.equals(req.optString("googleRSAKey"))) return status(58, "67022");
        if (!isCharacter(a, req)) return status(58, "67023");
        JSONObject list = new JSONObject();
        for (Map.Entry<Integer, String> e : products.entrySet()) list.put(String.valueOf(e.getKey()), e.getValue());
        return ok(58).put("list", list).put("s_list", new JSONObject());
    }

    private JSONObject billingAction(AccountServer server, Account a, JSONObject req) throws JSONException {
        int action = req.optInt("action");
        if (action == 20) {
            if (!isCharacter(a, req)) return status(1131, "67023");
            String productId = products.get(req.optInt("itemId"));
            if (productId == null) return status(1131, "67003");
            Order o = new Order("UJ" + server.ids.incrementAndGet(), productId, a);
            orders.put(o.ujOrderId, o);
            return ok(1131).put("ujOrderId", o.ujOrderId).put("productId", productId)
                    .put("ObfuscatedProfileId", o.ujOrderId).put("ObfuscatedAccountId", a.accountId)
                    .put("designId", String.valueOf(req.optInt("itemId")));
        }
        if (action != 21 && action != 23) return status(1131, "67001");
        // verify a store purchase: Play's signature over its JSON, which names the order (obfuscated profile id)
        String json = req.optString("originalJson");
        if (!signedByLicenceKey(json, req.optString("signature"))) return status(1131, "67017");
        JSONObject purchase = new JSONObject(json);
        Order o = orders.get(purchase.optString("obfuscatedProfileId", req.optString("order")));
        if (o == null) return status(1131, "67009");
        if (o.account != a) return status(1131, "67012");
        if (!o.productId.equals(purchase.optString("productId"))) return status(1131, "67011");
        if (o.verified) return status(1131, "67018"); // delivered before: the client may consume it now
        o.verified = true;
        o.purchaseToken = purchase.optString("purchaseToken");
        return ok(1131).put("ujOrderId", o.ujOrderId).put("productId", o.productId)
                .put("purchaseToken", o.purchaseToken).put("orderListCount", undelivered(a));
    }

    // OneStore, by the builders' field names: 1 create order, 2 verify (the caller's order id comes in "signature",
    // OneStore's purchase JSON in "originalJson"), 3 undelivered count, 4 all product ids
    private JSONObject oneStore(AccountServer server, Account a, JSONObject req) throws JSONException {
        switch (req.optInt("action")) {
            case 1: {
                String productId = products.get(req.optInt("itemId"));
                if (productId == null) return status(112, "67003");
                Order o = new Order("UJ" + server.ids.incrementAndGet(), productId, a);
                orders.put(o.ujOrderId, o);
                return ok(112).put("productId", productId).put("ujOrderId", o.ujOrderId);
            }
            case 2: {
                Order o = orders.get(req.optString("signature"));
                JSONObject purchase = new JSONObject(req.optString("originalJson", "{}"));
                if (o == null) return status(112, "67009");
                if (o.account != a) return status(112, "67012");
                if (!o.productId.equals(purchase.optString("productId"))) return status(112, "67011");
                if (o.verified) return status(112, "67018");
                o.verified = true;
                o.purchaseToken = purchase.optString("purchaseToken");
                return ok(112).put("orderListCount", String.valueOf(undelivered(a)));
            }
            case 3: return ok(112).put("orderListCount", String.valueOf(undelivered(a)));
            case 4: {
                JSONObject list = new JSONObject();
                for (Map.Entry<Integer, String> e : products.entrySet()) list.put(String.valueOf(e.getKey()), e.getValue());
                return ok(112).put("list", list);
            }
        }
        return status(112, "67001");
    }

    // a UJ order for a store whose payment happens outside (DMM App Store): action 30
    private JSONObject storeOrder(AccountServer server, Account a, JSONObject req) throws JSONException {
        if (req.optInt("action") != 30) return status(1241, "67001");
        if (!isCharacter(a, req)) return status(1241, "67023");
        String productId = products.get(req.optInt("designId"));
        if (productId == null) return status(1241, "67003");
        Order o = new Order("UJ" + server.ids.incrementAndGet(), productId, a);
        orders.put(o.ujOrderId, o);
        return ok(1241).put("ujOrderId", o.ujOrderId).put("productId", productId)
                .put("ObfuscatedProfileId", o.ujOrderId).put("ObfuscatedAccountId", a.accountId);
    }

    // Erolabs, by the builders' field names: 4 billing init (the Erolabs token), 1 buy a design with eCoin through
    // that token, 2 undelivered count
    private JSONObject erolabs(AccountServer server, Account a, JSONObject req) throws JSONException {
        int action = req.optInt("action");
        if (action == 4) {
            if (req.optString("token").isEmpty()) return status(303, "67047");
            erolabsTokens.put(a, req.optString("token"));
            return ok(303);
        }
        if (action == 2) return ok(303).put("count", String.valueOf(undelivered(a)));
        if (action != 1) return status(303, "67001");
        if (!req.optString("token").equals(erolabsTokens.get(a))) return status(303, "67047");
        String productId = products.get(req.optInt("designId", -1));
        if (productId == null) return status(303, "67003");
        Order o = new Order("UJ" + server.ids.incrementAndGet(), productId, a);
        o.verified = true;
        orders.put(o.ujOrderId, o);
        return ok(303).put("erolabsResultCode", "0000").put("count", String.valueOf(undelivered(a)));
    }

    // action 1: init web billing for the character; action 2: a page token for the player (builder's field names)
    private JSONObject webBilling(AccountServer server, Account a, JSONObject req) throws JSONException {
        if (req.optInt("action") == 1) return isCharacter(a, req) ? ok(87) : status(87, "67023");
        if (!GAME_ID.equals(req.optString("gameid")) || !a.playerId.equals(req.optString("playerid")))
            return status(87, "41001").put("errmsg", "unknown game or player");
        String token = Long.toHexString(server.ids.incrementAndGet() * 104729);
        String page = server.url().replace("/mars", "/web/billing") + "?token=" + token + "&redirect="
                + req.optString("redirectno") + "&item=" + req.optString("itemid");
        webBillingPages.put(token, page);
        return ok(87).put("gameid", GAME_ID).put("playerid", a.playerId).put("url", page);
    }

    // action 1: the state of each reported reward purchase ("0" to claim, "1" claimed); action 2: claim one
    private JSONObject rewardAction(AccountServer server, Account a, JSONObject req) throws JSONException {
        if (req.optInt("action") == 1) {
            JSONObject reported = new JSONObject(req.optString("orderInfoList", "{}"));
            JSONObject states = new JSONObject();
            for (java.util.Iterator<String> it = reported.keys(); it.hasNext(); ) {
                String orderId = it.next();
                JSONObject info = reported.getJSONObject(orderId);
                String designId = rewardProducts.get(info.optString("productId"));
                if (designId == null) continue;
                String state = claimedRewards.containsKey(info.optString("purchaseToken")) ? "1" : "0";
                states.put(orderId, new JSONObject().put("state", state).put("designId", designId));
            }
            return ok(116).put("orderStateList", states);
        }
        if (!isCharacter(a, req)) return status(116, "67023");
        String json = req.optString("originalJson");
        if (!signedByLicenceKey(json, req.optString("signature"))) return status(116, "67017");
        JSONObject purchase = new JSONObject(json);
        String productId = purchase.optString("productId");
        if (!rewardProducts.containsKey(productId)) return status(116, "67035");
        String token = purchase.optString("purchaseToken");
        if (claimedRewards.containsKey(token)) return status(116, "67018");
        Order o = new Order("UJ" + server.ids.incrementAndGet(), productId, a);
        o.verified = true;
        o.purchaseToken = token;
        orders.put(o.ujOrderId, o);
        claimedRewards.put(token, o);
        return ok(116).put("orderListCount", String.valueOf(undelivered(a)));
    }

    private boolean signedByLicenceKey(String json, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(licenceKey)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(json.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) { // no key, a bad key or a malformed signature: not signed
            return false;
        }
    }

    /** Verified orders whose goods the game has not taken yet. */
    private int undelivered(Account a) {
        int n = 0;
        for (Order o : orders.values()) if (o.account == a && o.verified && !o.delivered) n++;
        return n;
    }
}
