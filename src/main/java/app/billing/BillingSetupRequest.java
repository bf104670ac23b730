/*
 * Builds a product-ID query from five positional arguments plus the login session and app package
 * name, then turns the server reply into two product-ID lists and an optional key-to-ID map for
 * GoogleBillingManager. buildRequest runs first and returns the string from getTransmitData;
 * handleResponse later reads the inherited reply object. A non-zero status skips all parsing but
 * still reports that status with empty collections. onResponse and onHttpError have empty bodies,
 * so transport failures reach no billing callback from this class.
 */
package app.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import billing.GoogleBillingManager;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品 ID 清單查詢請求處理器。
 *
 * <p>向伺服器查詢商品 ID 清單，並將結果交給 {@link GoogleBillingManager}。</p>
 *
 * <p>請求參數（依 {@code args[]} 順序）：</p>
 * <ol>
 *   <li>googleRSAKey — Google RSA 公鑰字串</li>
 *   <li>country      — 國家代碼</li>
 *   <li>serverID     — 伺服器 ID</li>
 *   <li>characterID  — 角色 ID</li>
 *   <li>characterName — 角色名稱</li>
 * </ol>
 *
 * <p>回應欄位說明：</p>
 * <ul>
 *   <li>{@code list}    — 商品 ID 清單（key → productId）</li>
 *   <li>{@code s_list}  — 商品 ID 清單（key → productId）</li>
 *   <li>{@code unc_list} — 商品 ID 對照表（選填）</li>
 * </ul>
 *
 * @see GoogleBillingManager
 */
public class BillingSetupRequest extends BatchReplyHandler {

    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public BillingSetupRequest(int cmd) {
        super(cmd);
        // failReply is also the value buildRequest writes as the request's cmd field, so 57 goes
        // out in the JSON.
        failReply = 57;
        successReply = 58;
    }

    /** 处理回复：解析三组商品 ID 清單，通知 {@link GoogleBillingManager#onProductIdsResponse}。 */
    @Override
    public void handleResponse() {
        try {
            // A non-numeric status throws NumberFormatException, which the JSONException catch
            // below does not cover, so it leaves handleResponse.
            int error = Integer.parseInt(reply.getString("status"));
            ArrayList<String> mProductInAppIds = new ArrayList<String>();
            ArrayList <String>mProductSubIds = new ArrayList<String>();
            HashMap<String, String> mProductUncIds = new HashMap<String, String>();

            // Only status 0 fills the collections; for example status 5 reaches the manager as
            // onProductIdsResponse(5, [], [], {}).
            if(error == 0) {
                // list and s_list are required: if either is missing, getJSONObject throws, the
                // catch logs it and onProductIdsResponse is never called. unc_list uses
                // optJSONObject, so its absence only leaves the map empty.
                JSONObject list = reply.getJSONObject("list");
                JSONObject s_list = reply.getJSONObject("s_list");
                JSONObject unc_list = reply.optJSONObject("unc_list");

                // Only values are kept and keys are dropped, so {"a":"p1","b":"p2"} yields p1 and
                // p2 in the JSONObject's iteration order.
                Iterator<String> keys = list.keys();
                while (keys.hasNext()) {
                    mProductInAppIds.add(list.getString(keys.next()));
                }
                
                keys = s_list.keys();
                while (keys.hasNext()) {
                    mProductSubIds.add(s_list.getString(keys.next()));
                }
                
                // Unlike the two lists, unc_list keeps its keys, so {"x":"p9"} becomes the map
                // entry x to p9.
                if (unc_list != null) {
                    keys = unc_list.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        mProductUncIds.put(k, unc_list.getString(k));
                    }
                }
            }
            
            // Reached for both success and error statuses, but not when a JSON read above has
            // thrown.
            GoogleBillingManager.getInstance().onProductIdsResponse(error, mProductInAppIds, mProductSubIds, mProductUncIds);
        } catch(JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public String buildRequest() {
        // The args are read outside the try, so fewer than five arguments throws
        // ArrayIndexOutOfBoundsException out of buildRequest.
        String googleRSAKey = args[0];
        String country = args[1];
        String serverID = args[2];
        String characterID = args[3];
        String characterName = args[4];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("packageName", MarsMain.Instance().GetContext().getPackageName());
            json.put("googleRSAKey", googleRSAKey);
            json.put("country", country);
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        // Runs even after a caught JSONException, so a partly filled object is still transmitted.
        String jsonString = getTransmitData(json);
        return jsonString;
    }

    /**
     * The empty body means a failed response sends nothing to GoogleBillingManager.
     */
    @Override
    public void onResponse(String errorData) {

    }

    @Override
    public void onHttpError(String errorType, int error) {

    }
}
