/*
 * Creates a server-side purchase order for an item ID and reports the result through
 * GoogleBillingManager.onOrderCreated. buildRequest stores args[0] in the itemId field and sends
 * it as an integer, together with session, character data, optional country and fixed action and
 * platform values. handleResponse reuses that field when the status is 67041, so both calls must
 * run on the same instance in that order. Each of the three failure hooks reports one fixed status
 * through reportStatus with five empty strings.
 */
package app.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import billing.GoogleBillingManager;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遊戲內商品購買請求處理器（有 itemId 版本）。
 *
 * <p>將 itemId 傳送至伺服器建立訂單，並將結果回報給 {@link GoogleBillingManager}。</p>
 *
 * <p>請求參數（依 {@code args[]} 順序）：</p>
 * <ol>
 *   <li>itemId      — 遊戲內商品 ID</li>
 *   <li>serverID    — 伺服器 ID</li>
 *   <li>characterID — 角色 ID</li>
 *   <li>characterName — 角色名稱</li>
 *   <li>extraInformation — 額外資訊</li>
 *   <li>country（args[5]）— 國家代碼（選填，預設空字串）</li>
 * </ol>
 *
 * <p>请求 JSON 欄位：cmd、session、action（20）、itemId、serverID、characterID、
 * characterName、extraInformation、country、platform（1）。</p>
 *
 * <p>onResponse 失敗錯誤碼：{@code 41006}；onHttpError 失敗錯誤碼：{@code 41007}。</p>
 *
 * @see GoogleBillingManager
 */
public class ItemPurchaseRequest extends BatchReplyHandler {
    /** 暫存購買的商品 ID，回覆狀態為 67041 時隨訊息送出。 */
    private String itemId = "0";

    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public ItemPurchaseRequest(int cmd) {
        super(cmd);
        failReply = 113;
        successReply = 1131;
    }

    /** 回報購買失敗的統一輔助方法，其餘欄位傳入空字串。 */
    private void reportStatus(int status) {
        // Codes used: 41008 from onServiceError, 41006 from onResponse, 41007 from onHttpError.
        GoogleBillingManager.getInstance().onOrderCreated(status, "", "", "", "", "");
    }

    /** 处理回复，提取订单信息并通知 {@link GoogleBillingManager#onOrderCreated}。 */
    @Override
    public void handleResponse() {
        try {
            int error = Integer.parseInt(reply.getString("status"));
            String ujOrderId = "";
            String productId ="";
            String obfuscatedProfileId = "";
            String obfuscatedAccountId = "";
            String designId ="";

            // On status 0 the four getString fields are required; any missing one throws, is
            // logged, and onOrderCreated is not sent. Only designId may be absent, falling back to
            // "".
            if(error == 0) {
                ujOrderId = reply.getString("ujOrderId");
                productId = reply.getString("productId");
                obfuscatedProfileId = reply.getString("ObfuscatedProfileId");
                obfuscatedAccountId = reply.getString("ObfuscatedAccountId");
                designId = reply.optString("designId", "");
            }
            else {
                // 67041 also sends message 2/18 carrying the itemId from the last buildRequest on
                // this instance, or "0" if buildRequest never set it.
                if(error == 67041) {
                    MarsMain.Instance().SendMessage("2", "18", new String[]{itemId});
                }
            }

            // designId is passed before productId, which differs from the order the locals are
            // declared in.
            GoogleBillingManager.getInstance().onOrderCreated(error,
            ujOrderId, designId, productId,
            obfuscatedProfileId, obfuscatedAccountId);
        } catch(JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = " + cmd);
        reportStatus(41008);
    }

    @Override
    public String buildRequest() {
        JSONObject json = new JSONObject();
        try {
            // Assigned before the other reads, so the field is updated even when a later args
            // index is missing.
            itemId = args[0];
            String serverID = args[1];
            String characterID = args[2];
            String characterName = args[3];
            String extraInformation = args[4];
            // country is optional: a missing args[5] gives "".
            String country = getArgumentOrDefault(5, "");

            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 20);
            // A non-numeric itemId such as "abc" throws NumberFormatException, which neither catch
            // handles, so it leaves buildRequest after itemId was already stored.
            json.put("itemId", Integer.valueOf(itemId));
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
            json.put("extraInformation", extraInformation);
            json.put("country", country);
            json.put("platform", 1);
        }
        catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            UjLog.printStackTrace(e);
        }
        // Reached after a caught exception too. Since every args read comes before the first put,
        // three arguments make args[3] throw and an empty JSON object is transmitted.
        String jsonString = getTransmitData(json);
        return jsonString;
    }

    @Override
    public void onResponse(String errorData) {
        reportStatus(41006);
    }

    @Override
    public void onHttpError(String errorType, int error) {
        reportStatus(41007);
    }
}
