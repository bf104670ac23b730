/*
 * Sends one orderInfoList string to query order states and hands the reply to OrderCacheMgr as two
 * maps that share the same order keys, one mapping to state and one to designId. Only a status-0
 * reply leads to a callback. handleError has an empty body, so the codes passed by the service,
 * response and HTTP failure hooks reach nothing.
 */
package app.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import billing.OrderCacheMgr;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 訂單狀態批次查詢請求處理器。
 *
 * <p>向伺服器查詢訂單狀態。</p>
 *
 * <p>請求 JSON 欄位：cmd、session、action（1）、orderInfoList（訂單資訊字串）。</p>
 *
 * <p>回應成功時，解析 {@code orderStateList} JSON 物件（每筆 value 含 state 與 designId），
 * 交給 {@link OrderCacheMgr}。</p>
 *
 * <p>onResponse / onHttpError 失敗目前無額外處理邏輯。</p>
 *
 * @see OrderCacheMgr
 */
public class OrderStateQueryRequest extends BatchReplyHandler {
    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public OrderStateQueryRequest(int cmd) {
        super(cmd);
        failReply = 115;
        successReply = 116;
    }

    /**
     * The empty body drops the 41006, 41007 and 41008 codes the failure hooks pass in.
     */
    private void handleError(int error){
    }

    /** 处理回复：解析 orderStateList 并交給 {@link OrderCacheMgr#updateOrderStates}。 */
    @Override
    public void handleResponse() {
        try {
            int error = Integer.parseInt(reply.getString("status"));
            if(error == 0) {
                // All or nothing: if any single order lacks state or designId, getString throws
                // and updateOrderStates is called for none. {"A":{"state":"1","designId":"9"}}
                // gives A to 1 in the state map and A to 9 in the design map.
                JSONObject orderStateList = reply.getJSONObject("orderStateList");
                Iterator<String> keys = orderStateList.keys();
                Map<String, String> orderStateMap = new HashMap<String, String>();
                Map<String, String> orderDesignIdMap = new HashMap<String, String>();

                // These locals are overwritten on each pass; only the map entries keep earlier
                // orders.
                JSONObject order = null;
                String stateId = "";
                String designId = "";
                String k = "";
                while (keys.hasNext()) {
                    k = keys.next();
                    order = orderStateList.getJSONObject(k);
                    stateId = order.getString("state");
                    designId = order.getString("designId");
                    orderStateMap.put(k, stateId);
                    orderDesignIdMap.put(k, designId);
                }

                OrderCacheMgr.getInstance().updateOrderStates(orderStateMap, orderDesignIdMap);
            }
        } catch(JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = " + cmd);
        handleError(41008);
    }

    @Override
    public String buildRequest() {
        JSONObject json = new JSONObject();
        try {
            // Only args[0] is used; an empty args array is caught below and an empty JSON object
            // is still transmitted.
            String orderInfoList = args[0];

            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 1);
            json.put("orderInfoList", orderInfoList);
        }
        catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            UjLog.printStackTrace(e);
        }
        String jsonString = getTransmitData(json);
        return jsonString;
    }

    @Override
    public void onResponse(String errorData) {
        handleError(41006);
    }

    @Override
    public void onHttpError(String errorType, int error) {
        handleError(41007);
    }
}
