// Part of the game-account server stand-in (see AccountServer): the store commands (products, orders, verification).
package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import accountserver.AccountServer.Account;

import static accountserver.AccountServer.ok;
import static accountserver.AccountServer.status;

public class BillingCommands implements AccountServer.Commands {

    /** A store order: created by cmd 113 action 20, verified by action 23. */
    public static class Order {
        public final String ujOrderId, productId;
        public final Account account;
        public boolean verified, delivered;

        Order(String ujOrderId, String productId, Account account) {
            this.ujOrderId = ujOrderId;
            this.productId = productId;
            this.account = account;
        }
    }

    public final Map<Integer, String> products = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();

    @Override
    public JSONObject answer(AccountServer server, int cmd, JSONObject req) throws JSONException {
        if (cmd != 57 && cmd != 113 && cmd != 135) return null;
        JSONObject refused = server.checkSession(req);
        if (refused != null) return refused;
        Account a = server.sessionOf(req).account;
        switch (cmd) {
            case 57: return billingSetup();
            case 113: return billingAction(server, a, req);
            default: return ok(1351).put("orderListCount", undelivered(a));
        }
    }

    private JSONObject billingSetup() throws JSONException {
        JSONObject list = new JSONObject();
        for (Map.Entry<Integer, String> e : products.entrySet()) list.put(String.valueOf(e.getKey()), e.getValue());
        return ok(58).put("list", list).put("s_list", new JSONObject());
    }

    private JSONObject billingAction(AccountServer server, Account a, JSONObject req) throws JSONException {
        int action = req.optInt("action");
        if (action == 20) {
            String productId = products.get(req.optInt("itemId"));
            if (productId == null) return status(1131, "67001");
            Order o = new Order("UJ" + server.ids.incrementAndGet(), productId, a);
            orders.put(o.ujOrderId, o);
            return ok(1131).put("ujOrderId", o.ujOrderId).put("productId", productId)
                    .put("ObfuscatedProfileId", o.ujOrderId).put("ObfuscatedAccountId", a.accountId);
        }
        // 21/23: verify a store purchase; its JSON names the order (obfuscated profile id) and the product
        JSONObject purchase = new JSONObject(req.optString("originalJson", "{}"));
        Order o = orders.get(purchase.optString("obfuscatedProfileId", req.optString("order")));
        if (o == null || o.account != a || !o.productId.equals(purchase.optString("productId")))
            return status(1131, "67018");
        o.verified = true;
        o.delivered = true;
        return ok(1131).put("ujOrderId", o.ujOrderId).put("productId", o.productId)
                .put("purchaseToken", purchase.optString("purchaseToken")).put("orderListCount", undelivered(a));
    }

    private int undelivered(Account a) {
        int n = 0;
        for (Order o : orders.values()) if (o.account == a && o.verified && !o.delivered) n++;
        return n;
    }

}
