/*
 * Asks the server for the character's order count and forwards it to the game as messages.
 * buildRequest parses the optional fourth argument into the listMode field, which handleResponse
 * later reads to choose between message 3/1 and messages 2/10 plus 2/22, so both calls must run on
 * the same instance in that order. A non-zero status sends no message, and the two failure hooks
 * are empty.
 */
package app.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 訂單數量查詢請求處理器。
 *
 * <p>向伺服器詢問訂單筆數，回報給遊戲端。</p>
 *
 * <p>請求參數（依 {@code args[]} 順序）：</p>
 * <ol>
 *   <li>serverID    — 伺服器 ID</li>
 *   <li>characterID — 角色 ID</li>
 *   <li>characterName — 角色名稱</li>
 *   <li>listMode（args[3]）— 查詢模式（選填，預設 0）</li>
 * </ol>
 *
 * <p>回應成功時，解析 {@code orderListCount}（預設 {@code "0"}）。
 * 若 listMode 不為 1，送出回呼 3/1；
 * 若 listMode 為 1，送出回呼 2/10，且訂單數量大於 0 時另送回呼 2/22。</p>
 *
 * <p>onResponse / onHttpError 失敗回呼目前無額外錯誤處理邏輯。</p>
 */
public class OrderCountRequest extends BatchReplyHandler {

    /** 查詢模式：為 1 時改送另一組回呼訊息。 */
    private int listMode = 0;

    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public OrderCountRequest(int cmd) {
        super(cmd);
        failReply = 135;
        successReply = 1351;
    }

    /** 处理回复：解析 orderListCount，依 listMode 送出對應的回呼訊息。 */
    @Override
    public void handleResponse() {
        try {
            int error = Integer.parseInt(reply.getString("status"));
            // Read before the status check; when absent it becomes "0", so mode 1 sends 2/10 with
            // "0" and skips 2/22.
            String orderListCount = reply.optString("orderListCount", "0");

            if(error == 0) {
                if(listMode != 1) {
                    MarsMain.Instance().SendMessage("3", "1", new String[] {orderListCount});
                }
                else {
                    // Sent before the count is parsed, so a non-numeric orderListCount still
                    // reaches the game here; the parse below then throws and 2/22 is skipped.
                    MarsMain.Instance().SendMessage("2", "10", new String[] {orderListCount});
                    
                    // 訂單數量大於 0 時另行通知
                    if(Integer.parseInt(orderListCount) > 0) {
                        MarsMain.Instance().SendMessage("2", "22", new String[] {orderListCount});
                    }
                }
            }

        } catch (Exception e) {
            // Catching Exception means a NumberFormatException from either status or count is
            // logged here instead of escaping.
            UjLog.LogErr(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public String buildRequest() {
        JSONObject json = new JSONObject();

        try {
            String serverID = getArgument(0);
            String characterID = getArgument(1);
            String characterName = getArgument(2);
            String mode = getArgumentOrDefault(3, String.valueOf(0));

            try {
                // A value that fails to parse, such as "x", falls back to 0; any number other than
                // 1, such as 2, also takes the 3/1 branch in handleResponse.
                listMode = Integer.parseInt(mode);
            }
            catch (Exception e) {
                listMode = 0;
            }

            // listMode is not put in the request; it only steers how the reply is handled.
            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);

        } catch(JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }catch (Exception e) {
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
