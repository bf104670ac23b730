/*
 * Builds the purchase-verification request from five args and turns each outcome into one
 * GoogleBillingManager.onVerifyResult call. A parsed reply reports its own status together with
 * the order fields. Reply parse errors, error responses, HTTP errors and service errors each
 * report a fixed code with empty fields. handleResponse reads the reply object held by
 * BatchReplyHandler.
 */
package app.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import billing.GoogleBillingManager;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 購買校驗請求處理器（request 52）。
 *
 * <p>將購買的 {@code signature} 與 {@code originalJson} 提交至伺服器校驗，並將結果回報給
 * {@link GoogleBillingManager#onVerifyResult}。</p>
 *
 * <p>請求參數（依 {@code args[]} 順序）：signature、originalJson、order、serverId、characterId。</p>
 *
 * <p>请求 JSON 欄位：cmd（113）、session、action（23）、signature、originalJson、order、
 * pay_source（1）、serverId、characterId。</p>
 *
 * <p>回應（1131）：status、ujOrderId、productId、purchaseToken、orderListCount。</p>
 *
 * <p>onResponse 失敗錯誤碼：{@code 41006}；onHttpError 失敗錯誤碼：{@code 41007}；
 * onServiceError：{@code 41008}；回應欄位缺漏：{@code 41005}。</p>
 *
 * @see GoogleBillingManager
 */
public class BillingVerifyPurchaseTokenRequest extends BatchReplyHandler {
    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public BillingVerifyPurchaseTokenRequest(int cmd) {
        super(cmd);
        // failReply also serves as the "cmd" value in buildRequest, so changing it changes what is
        // sent, not only the failure reply code.
        failReply = 113;
        successReply = 1131;
    }

    /** 回報校驗失敗：訂單欄位為空字串，數量為 -1。 */
    private void handleError(int error) {
        // Count -1 marks a local failure; a server status other than 0 reaches onVerifyResult with
        // count 0 instead.
        GoogleBillingManager.getInstance().onVerifyResult(error, "", "", "", -1);
    }

    /** 处理回复：成功時讀取訂單資訊，通知 {@link GoogleBillingManager#onVerifyResult}。 */
    @Override
    public void handleResponse() {
        try {
            int status = Integer.parseInt(reply.getString("status"));

            String ujOrderId = "";
            String productId = "";
            String purchaseToken = "";
            int orderListCount = 0;

            // Order fields are read only on success; a missing required one is reported as 41005.
            if (status == 0) {
                productId = reply.getString("productId");
                ujOrderId = reply.getString("ujOrderId");
                // purchaseToken is the only optional field; when it is missing the call gets ""
                // instead of failing with 41005.
                purchaseToken = reply.optString("purchaseToken", "");
                orderListCount = reply.getInt("orderListCount");
            }

            // Example: status 3 gives onVerifyResult(3, "", "", "", 0); status 0 with every field
            // present passes them through unchanged.
            GoogleBillingManager.getInstance().onVerifyResult(status, ujOrderId, productId, purchaseToken, orderListCount);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
            handleError(41005);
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
            // All five args are read before the first put, so an args array that is too short
            // leaves json empty, and that empty object is still passed to getTransmitData.
            String signature = args[0];
            String originalJson = args[1];
            String order = args[2];
            String serverId = args[3];
            String characterId = args[4];

            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 23);
            json.put("signature", signature);
            json.put("originalJson", originalJson);
            json.put("order", order);
            json.put("pay_source", 1);
            json.put("serverId", serverId);
            json.put("characterId", characterId);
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
