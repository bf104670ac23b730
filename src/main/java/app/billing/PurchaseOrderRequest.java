/*
 * Creates a payment order for a design ID and reports it through PlatformMgr.OnCreateUjOrder
 * together with the platform value parsed in buildRequest. buildRequest must run first because it
 * sets the platform field that handleResponse and all three failure hooks pass back. On a server
 * reply the order id is its own argument and the other three strings travel in a fixed-order
 * array; on transport or service failure the array is empty.
 */
package app.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.PlatformMgr;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款訂單建立請求處理器。
 *
 * <p>向伺服器申請建立購買訂單，並將 ujOrderId 等結果回報給 {@link PlatformMgr}。</p>
 *
 * <p>請求參數（依 {@code args[]} 順序）：</p>
 * <ol>
 *   <li>designId      — 商品設計 ID</li>
 *   <li>serverID      — 伺服器 ID</li>
 *   <li>characterID   — 角色 ID</li>
 *   <li>characterName — 角色名稱</li>
 *   <li>extraInformation — 額外資訊</li>
 *   <li>paySource     — 付款來源標識</li>
 *   <li>platform      — 平台類型字串（同時轉為 int 供回呼使用）</li>
 *   <li>customObj     — 自訂物件字串</li>
 * </ol>
 *
 * <p>请求 JSON 欄位：cmd、session、action（30）、
 * designId、serverID、characterID、characterName、extraInformation、paySource、
 * platform（來源字串）、customObj。</p>
 *
 * <p>完成後透過 {@link PlatformMgr#OnCreateUjOrder(int, int, String, String[])} 回報建立結果，
 * 含 ujOrderId、productId、ObfuscatedProfileId、ObfuscatedAccountId。</p>
 *
 * <p>onResponse 失敗錯誤碼：{@code 41006}；onHttpError 失敗錯誤碼：{@code 41007}；回呼中亦包含此錯誤碼。</p>
 *
 * @see PlatformMgr
 */
public class PurchaseOrderRequest extends BatchReplyHandler {
    /** 付款平台類型，在 {@link #buildRequest()} 中從請求參數解析并於回呼中傳遞。 */
    private int platform;

    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public PurchaseOrderRequest(int cmd) {
        super(cmd);
        failReply = 124;
        successReply = 1241;
    }


    private void notifyCreateOrder(int errorCode) {
        // Failure hooks pass a zero-length array, while handleResponse passes three elements,
        // empty strings on an error status, so receivers can see which path produced the callback.
        PlatformMgr.Instance().OnCreateUjOrder(platform, errorCode, "", new String[]{});
    }

    /** 处理回复：成功时提取 ujOrderId 等订单参数，失败时以错误码通知 {@link PlatformMgr#OnCreateUjOrder}。 */
    @Override
    public void handleResponse() {
        try {
            int error = Integer.parseInt(reply.getString("status"));
            String ujOrderId = "";
            String productId ="";
            String obfuscatedProfileId = "";
            String obfuscatedAccountId = "";

            // A non-zero status, for example 3, is reported as OnCreateUjOrder(platform, 3, "",
            // ["", "", ""]).
            if(error == 0) {
                // All four fields are required on success; a missing one throws, is logged, and no
                // callback is made.
                ujOrderId = reply.getString("ujOrderId");
                productId = reply.getString("productId");
                obfuscatedProfileId = reply.getString("ObfuscatedProfileId");
                obfuscatedAccountId = reply.getString("ObfuscatedAccountId");
            }

            PlatformMgr.Instance().OnCreateUjOrder(platform, error, ujOrderId, new String[]{productId, obfuscatedProfileId, obfuscatedAccountId});
        } catch(JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = " + cmd);
        notifyCreateOrder(41008);
    }

    @Override
    public String buildRequest() {
        JSONObject json = new JSONObject();
        try {
            String designId = args[0];
            String serverID = args[1];
            String characterID = args[2];
            String characterName = args[3];
            String extraInformation = args[4];
            String paySource = args[5];
            String platformStr = args[6];
            String customObj = args[7];

            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 30);
            // A non-numeric designId throws NumberFormatException, which is not caught here, and
            // it leaves before platform is assigned.
            json.put("designId", Integer.valueOf(designId));
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
            json.put("extraInformation", extraInformation);
            json.put("paySource", paySource);
            // The platform is sent as the original string, while the int copy below is only used
            // in callbacks.
            json.put("platform", platformStr);
            json.put("customObj", customObj);
            // Last step in the try, so any earlier failure leaves platform at its previous value,
            // 0 on a fresh instance. With six args, args[6] throws, no put has run, an empty JSON
            // is sent and later callbacks report platform 0.
            platform = Integer.valueOf(platformStr);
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
        notifyCreateOrder(41006);
    }

    @Override
    public void onHttpError(String errorType, int error) {
        notifyCreateOrder(41007);
    }
}
