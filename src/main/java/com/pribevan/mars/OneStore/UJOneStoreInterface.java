/*
 * Forwards OneStore purchase requests (create order, verify order, order list, product IDs) to the
 * Mars network agent under request codes 41 to 44 and relays results to one static Callback. Each
 * Pass method sends status 0 to the matching success handler and any other status to the failure
 * handler, and does nothing while Callback is null. Create and verify report a failure with data
 * {"-1"} at once when sendRequest returns -1; order-list and product-ID requests ignore the return
 * value. The design ID of the last create-order request is kept so that a create failure can
 * report it.
 */
package com.pribevan.mars.OneStore;

import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine;

public class UJOneStoreInterface {

    private static UJOneStoreInterface _instance = null;

    /**
     * Created on first call and reused for all later calls.
     */
    public static UJOneStoreInterface Instance() {
        if (_instance == null) {
            _instance = new UJOneStoreInterface();
        }
        return _instance;
    }

    /**
     * Design ID of the most recent create-order request; each RequestCreateOrder overwrites it, so
     * a later failure report carries the latest ID, not necessarily that of the failing order.
     */
    private String _designID = "";

    public interface MessageProcess {

        void doOneStoreEventCreateOrderSucceeded(String[] responseValue);

        void doOneStoreEventCreateOrderFailed(String[] responseMsg);

        void doOneStoreEventVerifyOrderSucceeded(String[] responseValue);

        void doOneStoreEventVerifyOrderFailed(String[] responseMsg);

        void doOneStoreEventRequestUJOrderListSucceeded(String[] responseValue);

        void doOneStoreEventRequestUJOrderListFailed(String[] responseMsg);

        void doOneStoreEventRequestAllProductIDSucceeded(String[] responseValue);

        void doOneStoreEventRequestAllProductIDFailed(String[] responseMsg);
    }

    /**
     * Static and shared by all callers; setting it replaces any earlier listener, and while it is
     * null every result is dropped.
     */
    public static MessageProcess Callback = null;

    /**
     * @param designID          商品在遊戲中的代號
     * @param productID         OneStore 內註冊的產品ID
     * @param gameUserID        遊戲中的用戶 ID
     * @param allProductId
     * @param payloadJsonString Json 字串
     */
    public void RequestCreateOrder(String designID, String productID, String gameUserID, String allProductId, String payloadJsonString) {

        // Saved before sending so PassCreateOrderResult can attach it to a failure.
        _designID = designID;

        int result =
                NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 41, new String[]{designID, productID, gameUserID, allProductId, payloadJsonString});

        // Cleared before reporting, so an immediate send failure reaches the listener as {"-1",
        // ""}.
        if (result == -1) {
            _designID = "";
            PassCreateOrderResult(-1, new String[]{"-1"});
        }
    }

    /**
     * 驗證商品是否已購買
     *
     * @param orderID
     * @param purchaseDataStr
     */
    public void RequestVerifyOrder(String orderID, String purchaseDataStr) {
        int result = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 42, new String[]{orderID, purchaseDataStr});

        if (result == -1) {
            PassVerifyOrderResult(-1, new String[]{"-1"});
        }
    }

    /**
     * 查詢 UJ 訂單列表
     *
     * @param paymentStatus
     * @param gameUserID
     * @param page
     */
    public void RequestUJOrderList(String paymentStatus, String gameUserID, String page) {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 43,
                new String[]{paymentStatus, gameUserID, page});
    }

    /**
     * 請求所有的 ProductID
     */
    public void RequestAllProductID() {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 44, new String[0]);
    }

    public void PassCreateOrderResult(int agent, String[] data) {

        if (Callback != null) {
            if (agent == 0) {
                Callback.doOneStoreEventCreateOrderSucceeded(data);
            } else {
                // The failure payload is rebuilt from the first element only, so data must hold at
                // least one entry; e.g. data {"E5"} with design ID "gem" gives {"E5", "gem"}.
                Callback.doOneStoreEventCreateOrderFailed(new String[]{data[0], _designID});
            }
        }
    }

    public void PassVerifyOrderResult(int agent, String[] data) {
        if (Callback != null) {

            if (agent == 0) {
                Callback.doOneStoreEventVerifyOrderSucceeded(data);
            } else {
                Callback.doOneStoreEventVerifyOrderFailed(data);
            }
        }
    }

    public void PassRequestUJOrderListResult(int agent, String[] data) {
        if (Callback != null) {
            if (agent == 0) {
                Callback.doOneStoreEventRequestUJOrderListSucceeded(data);
            } else {
                Callback.doOneStoreEventRequestUJOrderListFailed(data);
            }
        }
    }

    public void PassRequestAllProductIDResult(int agent, String[] data) {
        if (Callback != null) {

            if (agent == 0) {
                Callback.doOneStoreEventRequestAllProductIDSucceeded(data);
            } else {
                Callback.doOneStoreEventRequestAllProductIDFailed(data);
            }
        }
    }
}
