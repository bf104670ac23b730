package app.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.PribevanPlatform;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 網頁付款初始化請求處理器。
 *
 * <p>向伺服器請求初始化網頁付款，完成後透過
 * 回呼通知 {@link PribevanPlatform}。</p>
 *
 * <p>請求參數（依 {@code args[]} 順序）：</p>
 * <ol>
 *   <li>serverID    — 伺服器 ID</li>
 *   <li>characterID — 角色 ID</li>
 *   <li>characterName — 角色名稱</li>
 * </ol>
 *
 * <p>请求 JSON 欄位：cmd、session、action（1）、serverID、characterID、characterName。</p>
 *
 * <p>完成後透過 {@link PribevanPlatform#onInitWebBilling(int, String, String, String)} 回報初始化結果，
 * 狀態碼無法解析時預設為 {@code 67001}。</p>
 *
 * <p>onResponse / onHttpError 失敗回呼目前無額外錯誤處理邏輯。</p>
 *
 * @see PribevanPlatform
 */
public class WebBillingInitRequest extends BatchReplyHandler {

    /** 執行本次請求時傳入的伺服器 ID，供回呼階段使用。 */
    String serverId = null;
    /** 執行本次請求時傳入的角色 ID，供回呼階段使用。 */
    String characterId = null;
    /** 執行本次請求時傳入的角色名稱，供回呼階段使用。 */
    String characterName = null;

    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public WebBillingInitRequest(int cmd) {
        super(cmd);
        failReply = 86;
        successReply = 87;
    }

    /** 处理回复：解析状态码并通知 {@link PribevanPlatform#onInitWebBilling}。 */
    @Override
    public void handleResponse() {
        // Reported when status is missing or non-numeric. optString gives "" for a missing key,
        // and parsing "" throws.
        int errorCode = 67001;
        try {
            errorCode = Integer.parseInt(reply.optString("status"));
        } catch (Exception e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        } finally {
            // finally guarantees exactly one onInitWebBilling per reply, even after a parse
            // failure.
            PribevanPlatform.Instance().onInitWebBilling(errorCode, serverId, characterId, characterName);
        }
    }

    @Override
    public String buildRequest() {
        JSONObject json = new JSONObject();
        try {
            // These fields are echoed back in handleResponse. If args is short, the fields not reached
            // keep their earlier value on this instance, or null.
            serverId = args[0];
            characterId = args[1];
            characterName = args[2];

            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 1);
            json.put("serverID", serverId);
            json.put("characterID", characterId);
            json.put("characterName", characterName);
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

    }

    @Override
    public void onHttpError(String errorType, int error) {

    }
}
