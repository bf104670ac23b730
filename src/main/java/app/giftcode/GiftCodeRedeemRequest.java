package app.giftcode;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.reply.BatchReplyHandler;

import giftcode.GiftCodeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 禮品碼兌換請求處理器。
 *
 * <p>將禮品碼字串提交至伺服器兌換。</p>
 *
 * <p>請求參數（依 {@code args[]} 順序）：</p>
 * <ol>
 *   <li>giftCode   — 禮品碼字串</li>
 *   <li>serverID   — 伺服器 ID</li>
 *   <li>characterID — 角色 ID</li>
 *   <li>characterName — 角色名稱</li>
 * </ol>
 *
 * <p>请求 JSON 欄位：cmd、session、action（1）、giftCode、serverID、characterID、characterName。</p>
 *
 * <p>回應成功時，{@link #handleResponse()} 解析 {@code giftToken} 與 {@code giftCount}，
 * 透過 {@link GiftCodeManager#onRedeemResult(int, String, int)} 通知結果。</p>
 *
 * <p>onResponse / onHttpError 失敗時：錯誤碼 {@code 41006} / {@code 41007}。</p>
 *
 * @see GiftCodeManager
 */
public class GiftCodeRedeemRequest extends BatchReplyHandler {

    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public GiftCodeRedeemRequest(int cmd) {
        super(cmd);
        failReply = 61;
        successReply = 62;
    }

    /** 回報禮品碼兌換失敗的統一輔助方法。 */
    private void reportError(int errorCode) {
        try {
            // A failure has the same shape as a failed reply: empty token, zero count. Exceptions
            // from the manager are only logged, so the error callbacks never throw.
            GiftCodeManager.getInstance().onRedeemResult(errorCode, "", 0);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    /** 处理兑换回复：成功時提取 {@code giftToken} 和 {@code giftCount}，通知 {@link GiftCodeManager}。 */
    @Override
    public void handleResponse() {
        try {
            // A missing or non-numeric status is caught below, and then no result reaches the
            // manager.
            int errorCode = Integer.parseInt(reply.getString("status"));
            String giftToken = "";
            int giftCount = 0;

            if(errorCode == 0) {
                // Missing fields on success fall back to "" and 0 rather than aborting, so a
                // success is reported even without a token.
                giftToken = reply.optString("giftToken", "");
                giftCount = reply.optInt("giftCount", 0);
            }

            GiftCodeManager.getInstance().onRedeemResult(errorCode, giftToken, giftCount);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    @Override
    public String buildRequest() {
        // Needs four params with giftCode first. A shorter array throws out of this method
        // uncaught.
        String giftCode = args[0];
        String serverID = args[1];
        String characterID = args[2];
        String characterName = args[3];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 1);
            json.put("giftCode", giftCode);
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        String jsonString = getTransmitData(json);
        return jsonString;
    }

    @Override
    public void onResponse(String errorData) {
        // 41006 marks a request-side error and 41007 a reply-side error. Both are reported through
        // the same result callback.
        reportError(41006);
    }

    @Override
    public void onHttpError(String errorType, int error) {
        reportError(41007);
    }
}
