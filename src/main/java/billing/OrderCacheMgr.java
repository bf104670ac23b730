package billing;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine;

import character.PlayerCharactor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing2.PurchaseRecord;

/**
 * Reward orders (Google Play Points, first product id ending in ".rew"). They skip the verify queue:
 * GoogleBillingManager caches them during a purchase pass, and when the pass ends (clear) their order
 * info goes to the server (request 37). The reply's order states reach the game as 2/17. The game then
 * claims them (GooglePlatform.GPPClaimAllOrder / GPPClaimOrder), one request 38 at a time; a claimed
 * order is consumed.
 */
public class OrderCacheMgr {
    private static final OrderCacheMgr INSTANCE = new OrderCacheMgr();

    /** Reward purchases found in the current purchase pass, by purchase token. */
    private final Map<String, PurchaseRecord> cachedRecords = new LinkedHashMap<>();
    /** Reward purchases reported to the server (request 37) and not yet claimed, by purchase token. */
    private final Map<String, PurchaseRecord> reportedRecords = new LinkedHashMap<>();
    /** Orders waiting for their claim request, after the one in progress. */
    private final List<PurchaseRecord> claimQueue = new ArrayList<>();
    /** The order whose claim request (38) is in progress. */
    private PurchaseRecord claiming = null;

    private OrderCacheMgr() {
    }

    public static OrderCacheMgr getInstance() {
        return INSTANCE;
    }

    public synchronized void cacheRecord(PurchaseRecord record) {
        cachedRecords.put(record.getPurchaseToken(), record);
    }

    /**
     * Ends a purchase pass: the cached orders are sent to the server (request 37) and the pass cache is
     * emptied. A pass without reward orders sends nothing.
     */
    public synchronized void clear() {
        if (cachedRecords.isEmpty()) {
            return;
        }

        JSONObject orderInfoList = new JSONObject();
        try {
            for (PurchaseRecord record : cachedRecords.values()) {
                JSONObject orderInfo = new JSONObject();
                orderInfo.put("productId", record.getProducts().get(0));
                orderInfo.put("purchaseToken", record.getPurchaseToken());
                orderInfoList.put(record.getOrderId(), orderInfo);
                reportedRecords.put(record.getPurchaseToken(), record);
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        cachedRecords.clear();

        UjLog.LogDebug("send reward order info, count: " + orderInfoList.length());
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 37, new String[]{ orderInfoList.toString() });
    }

    /**
     * The request-37 reply: state and design id per order id. Each order goes to the game as one JSON
     * string in message 2/17.
     */
    public synchronized void updateOrderStates(Map<String, String> stateByOrder, Map<String, String> designIdByOrder) {
        Map<String, String> productByOrder = new HashMap<>();
        for (PurchaseRecord record : reportedRecords.values()) {
            productByOrder.put(record.getOrderId(), record.getProducts().get(0));
        }

        List<String> orderInfo = new ArrayList<>();
        for (String orderId : stateByOrder.keySet()) {
            try {
                JSONObject order = new JSONObject();
                order.put("orderId", orderId);
                order.put("productId", productByOrder.containsKey(orderId) ? productByOrder.get(orderId) : "");
                order.put("state", stateByOrder.get(orderId));
                order.put("designId", designIdByOrder.get(orderId));
                orderInfo.add(order.toString());
            } catch (JSONException e) {
                UjLog.printStackTrace(e);
            }
        }
        MarsMain.Instance().SendMessage("2", "17", orderInfo.toArray(new String[0]));
    }

    public void claimAllOrders() {
        claimOrders(null);
    }

    /**
     * Claims the reported orders whose first product id is in skus (all of them when skus is null).
     */
    public synchronized void claimOrders(String[] skus) {
        claimQueue.clear();
        for (PurchaseRecord record : reportedRecords.values()) {
            if (skus == null) {
                claimQueue.add(record);
                continue;
            }
            for (String sku : skus) {
                if (record.getProducts().get(0).equals(sku)) {
                    claimQueue.add(record);
                    break;
                }
            }
        }

        if (claimQueue.isEmpty()) {
            UjLog.LogWarn("no reward order to claim");
            return;
        }
        claimNext();
    }

    /**
     * The number of orders still waiting to be claimed after the one in progress.
     */
    public synchronized int getOrderCount() {
        return claimQueue.size();
    }

    /** The request-38 reply succeeded: the claimed purchase is consumed and the next order claimed. */
    public synchronized void onVerifySuccess() {
        if (claiming != null) {
            reportedRecords.remove(claiming.getPurchaseToken());
            List<PurchaseRecord> claimed = new ArrayList<>();
            claimed.add(claiming);
            claiming = null;
            GoogleBillingManager.getInstance().consumePurchases(claimed);
        }
        claimNext();
    }

    /** The request-38 reply failed: the order stays reported and the next one is claimed. */
    public synchronized void onVerifyFail() {
        claiming = null;
        claimNext();
    }

    private void claimNext() {
        if (claimQueue.isEmpty()) {
            claiming = null;
            return;
        }
        claiming = claimQueue.remove(0);

        PlayerCharactor character = PlayerCharactor.getInstance();
        int result = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 38,
                new String[]{ character.getServerId(), character.getCharacterId(), character.getCharacterName(),
                        claiming.getSignature(), claiming.getOriginalJson() });
        if (result == -1) {
            UjLog.LogWarn("claim reward order request failed: " + claiming.getOrderId());
            claiming = null;
            claimQueue.clear();
        }
    }
}
