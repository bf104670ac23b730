/*
 * Queries the character's gift count with action 2 and reports the status and count through
 * GiftCodeManager.sendCodeStatus. A non-zero status is reported with count 0, while the empty
 * failure hooks send nothing.
 */
package app.giftcode;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.reply.BatchReplyHandler;

import giftcode.GiftCodeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 禮品數量查詢請求處理器。
 *
 * <p>向伺服器查詢禮品數量，回報給 {@link GiftCodeManager}。</p>
 *
 * <p>請求參數：</p>
 * <pre>
 *   cmd         = failReply
 *   action      = 2
 *   session     = 登入 session
 *   serverID    = 伺服器 ID
 *   characterID = 角色 ID
 *   characterName = 角色名稱
 * </pre>
 */
public class GiftCountRequest extends BatchReplyHandler {

    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public GiftCountRequest(int cmd) {
        super(cmd);
        failReply = 61;
        successReply = 62;
    }

    /** 處理回覆，呼叫 {@link GiftCodeManager#sendCodeStatus(int, int)} 通報結果。 */
    @Override
    public void handleResponse() {
        try {
            int errorCode = Integer.parseInt(reply.getString("status"));
            int giftCount = 0;

            // A non-zero status, for example 12, reaches the manager as sendCodeStatus(12, 0).
            if(errorCode == 0) {
                // On success giftCount must be present and numeric; otherwise getInt throws, the
                // error is logged and sendCodeStatus is not called.
                giftCount = reply.getInt("giftCount");
            }

            GiftCodeManager.getInstance().sendCodeStatus(errorCode, giftCount);
        } catch(JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    @Override
    public String buildRequest() {
        // Read outside the try, so fewer than three arguments throws
        // ArrayIndexOutOfBoundsException out of buildRequest.
        String serverID = args[0];
        String characterID = args[1];
        String characterName = args[2];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 2);
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        String jsonString = getTransmitData(json);
        return jsonString;
    }

    /**
     * The empty body means a failed response sends no status to GiftCodeManager.
     */
    @Override
    public void onResponse(String errorData) {

    }

    @Override
    public void onHttpError(String errorType, int error) {

    }
}
