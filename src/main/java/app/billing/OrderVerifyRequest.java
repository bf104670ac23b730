package app.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import billing.OrderCacheMgr;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 訂單驗證請求處理器。
 *
 * <p>將 {@code signature} 與 {@code originalJson} 提交至伺服器驗證。</p>
 *
 * <p>請求參數（依 {@code args[]} 順序）：</p>
 * <ol>
 *   <li>serverID      — 伺服器 ID</li>
 *   <li>characterID   — 角色 ID</li>
 *   <li>characterName — 角色名稱</li>
 *   <li>signature     — 訂單簽章字串</li>
 *   <li>originalJson  — 訂單原始 JSON 字串</li>
 * </ol>
 *
 * <p>请求 JSON 欄位：cmd、session、action（2）、
 * serverID、characterID、characterName、signature、originalJson。</p>
 *
 * <p>成功（status = 0）時，若快取中無訂單則檢查 orderListCount 決定是否發出提醒，
 * 之後呼叫 {@link OrderCacheMgr#onVerifySuccess()}。
 * 失敗時若快取有訂單則呼叫 {@link OrderCacheMgr#onVerifyFail()}，並發送回呼 2/9。</p>
 *
 * <p>onResponse / onHttpError 失敗目前無額外處理邏輯。</p>
 *
 * @see OrderCacheMgr
 */
public class OrderVerifyRequest extends BatchReplyHandler {
    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public OrderVerifyRequest(int cmd) {
        super(cmd);
        // Same codes as OrderStateQueryRequest; "action" 2 marks this one as verification.
        failReply = 115;
        successReply = 116;
    }

    private void handleError(int error){
    }

    /** 处理回复：成功時通知快取驗證成功；失敗時通知快取並送出失敗回呼。 */
    @Override
    public void handleResponse() {
        try {
            int error = Integer.parseInt(reply.getString("status"));
            if(error == 0) {
                // orderListCount is read only when the cache is empty, and is then mandatory: if
                // it is missing, onVerifySuccess is skipped.
                if(OrderCacheMgr.getInstance().getOrderCount() <= 0){
                    String orderListCount = reply.getString("orderListCount");
                    // Only JSONException is caught, so a non-numeric count throws out of handleResponse
                    // and onVerifySuccess is not called.
                    if (Integer.parseInt(orderListCount) > 0) {
                        MarsMain.Instance().SendMessage("2", "22", new String[] {orderListCount});
                    }
                }
                OrderCacheMgr.getInstance().onVerifySuccess();
            } else {
                // onVerifyFail runs only when orders are cached. Message 2/9 is always sent,
                // carrying the status as a decimal string.
                if(OrderCacheMgr.getInstance().getOrderCount() > 0) {
                    OrderCacheMgr.getInstance().onVerifyFail();
                }
                MarsMain.Instance().SendMessage("2", "9", new String[] {""+error});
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
            String serverID = args[0];
            String characterID = args[1];
            String characterName = args[2];
            // Needs five params, with signature before originalJson.
            String signature = args[3];
            String originalJson = args[4];

            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 2);
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
            json.put("signature", signature);
            json.put("originalJson", originalJson);
        }
        catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // A short array fails before any put, so an empty JSON object is transmitted.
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
