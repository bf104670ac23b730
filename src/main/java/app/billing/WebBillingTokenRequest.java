/*
 * Requests a web payment URL and routes it by channelType: 0 opens frame 4 of AccountDialogManager
 * with the URL and stored values, and 1 sends the URL to the game as message 3/3. The five fields
 * kept between buildRequest and the reply are static, so every instance shares them; a second
 * request built before the first reply overwrites them and the first reply then uses the newer
 * values. The URL is used only when status is "0", reply is 87 and gameid and playerid match the
 * current login; other cases log an error, and only a non-zero status also shows a toast.
 */
package app.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import app.ui.AccountDialogManager;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web 付款 Token 請求處理器。
 *
 * <p>向伺服器申請 Web 付款所需的付款網址，
 * 成功後透過 {@link AccountDialogManager} 開啟網頁付款畫面，
 * 或直接回呼給遊戲端處理。</p>
 *
 * <p>請求參數（依 {@code args[]} 順序）：</p>
 * <ol>
 *   <li>nickname      — 玩家暱稱</li>
 *   <li>deviceType    — 裝置類型</li>
 *   <li>setId         — 商品組 ID</li>
 *   <li>lan           — 語系</li>
 *   <li>cType         — ctype 欄位</li>
 *   <li>redirectNo    — 轉址編號</li>
 *   <li>platformCode  — 平台代碼（亦作 characterID 使用）</li>
 *   <li>channelType   — 通道類型數值，0 為 Web 介面，1 為回呼遊戲端</li>
 *   <li>itemId（args[8]）— 商品 ID（選填，預設空字串）</li>
 *   <li>itemType（args[9]）— 商品類型（選填，預設空字串）</li>
 *   <li>countryCode（args[10]）— 國家代碼（選填，預設空字串）</li>
 *   <li>paymentChannel（args[11]）— 付款通道（選填，預設空字串）</li>
 * </ol>
 *
 * <p>请求 JSON 欄位：cmd、session、keys（LoginPassKey）、action（2）、gameid、playerid、
 * nickname、devicetype、setid、lan、ctype、redirectno、characterID、itemid、itemtype、
 * countrycode、paymentChannel、attachShowType（固定 "1"）。</p>
 *
 * <p>回應成功且 {@code channelType == 0} 時，呼叫 {@link AccountDialogManager#showFrameWithArgs(int, Object[])} 開啟網頁付款。</p>
 *
 * <p>onResponse / onHttpError 失敗回呼目前無額外錯誤處理邏輯。</p>
 *
 * @see AccountDialogManager
 */
public class WebBillingTokenRequest extends BatchReplyHandler {
    /** 转址编号，透传给 WebView 付款页面。 */
    private static String redirectNo = "";
    /** 商品组 ID，透传给 WebView 付款页面。 */
    private static String setId = "";
    /** 平台代码，透传给 WebView 付款页面。 */
    private static String platformCode = "";
    /** 玩家暱稱，透傳給 WebView 付款頁面。 */
    private static String nickname = "";
    /** 顯示類型：0 = Web 介面（AccountDialogManager），1 = 直接回呼遊戲端。 */
    private static int channelType;

    /**
     * 建構子。
     *
     * @param cmd 指令碼
     */
    public WebBillingTokenRequest(int cmd) {
        super(cmd);
        failReply = 86;
        successReply = 87;
    }

    /** 处理 Token 回复：若 channelType == 0 开启 Web 付款页面，為 1 則通知遊戲端。 */
    public void handleTokenReply() {
        try {
            String status = reply.getString("status");
            // An exact string comparison, so a status such as "00" counts as an error.
            boolean bIsError = !(status.equals("0"));

            if (bIsError) {
                // errmsg is optional; without it the log shows an empty message.
                UjLog.LogErr("status = " + status + ", errMsg : " + (reply.has("errmsg") ? reply.getString("errmsg") : ""));
                UjTools.SafeToast(UjTools.GetStringResource("ujwebconfirmerror"));
            } else {
                // All four fields are required; a missing one throws JSONException, which is
                // logged, and nothing is shown.
                int serverReply = reply.getInt("reply");
                String gameid = reply.getString("gameid");
                String playerID = reply.getString("playerid");
                String webpage = reply.getString("url");
                // 87 matches the successReply set in the constructor.
                if (serverReply == 87) {
                    // compareTo returns 0 only for identical strings, so the IDs must match
                    // exactly, including case.
                    if (gameid.compareTo(LoginMgr.Instance().GetGameID()) != 0) {
                        UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY GameID not match." + "ID1 = " + gameid + ", ID2 = " + LoginMgr.Instance().GetGameID());
                    } else if (playerID.compareTo(LoginMgr.Instance().GetPlayerID()) != 0) {
                        UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY PlayerID not match." + " reply playerID = " + playerID + "," + " current playerID : " + LoginMgr.Instance().GetPlayerID());
                    } else {
                        // channelType values other than 0 and 1, for example 2, match no case and
                        // the URL is dropped with no log. If buildRequest never parsed a value,
                        // the static default is 0.
                        switch (channelType){
                            case 0:
                                // Blanks are sent only when both setId and platformCode are empty,
                                // and nickname is blanked with them; with setId "" and
                                // platformCode "P1" the second branch passes "" , "P1" and the
                                // stored nickname.
                                if(setId.equals("") && platformCode.equals("")) {
                                    AccountDialogManager.getInstance().showFrameWithArgs(4, new Object[]{webpage, redirectNo, "", "", ""});
                                }
                                else {
                                    AccountDialogManager.getInstance().showFrameWithArgs(4, new Object[]{webpage, redirectNo, setId, platformCode, nickname});
                                }

                                break;
                            case 1:
                                // The first element is always "0", followed by the URL.
                                MarsMain.Instance().SendMessage("3", "3", new String[]{String.valueOf(0), webpage});
                                break;
                        }
                    }
                } else {
                    // Any reply code other than 87 ends here, even with status "0".
                    UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY ID not match.");
                }
            }
        }catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void handleResponse() {
        handleTokenReply();
    }

    @Override
    public String buildRequest() {
        JSONObject json = new JSONObject();
        try {
            // Eight arguments are required; with fewer, the broad catch below handles the
            // exception before the statics change, so they keep earlier values and an empty JSON
            // is sent.
            String e0_nickname = args[0];
            String deviceType = args[1];
            String e2_setId = args[2];
            String lan = args[3];
            String cType = args[4];
            String e5_redirectNo = args[5];
            String e6_platformCode = args[6];
            String e7_channelType = args[7];
            String e8_itemId = "";
            String e9_itemType = "";
            String e10_countryCode = "";
            String e11_paymentChannel = "";

            // itemId and itemType are taken only as a pair. With 9 params, args[8] is ignored
            // and itemId stays "".
            if (args.length >= 10) {
                e8_itemId = args[8];
                e9_itemType = args[9];
            }

            // countryCode depends only on the length, so with 11 args indexes 8, 9 and 10 are all
            // read.
            if (args.length >= 11) {
                e10_countryCode = args[10];
            }

            if (args.length >= 12) {
                e11_paymentChannel = args[11];
            }

            // The four strings are stored before channelType is parsed, so a value such as "web"
            // updates them, leaves channelType unchanged and stops the JSON at empty.
            redirectNo = e5_redirectNo;
            setId = e2_setId;
            platformCode = e6_platformCode;
            nickname = e0_nickname;
            channelType = Integer.parseInt(e7_channelType);

            json.put("cmd", failReply);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("keys", LoginMgr.Instance().GetPassKey());
            json.put("action", 2);
            json.put("gameid", LoginMgr.Instance().GetGameID());
            json.put("playerid", LoginMgr.Instance().GetPlayerID());
            json.put("nickname", e0_nickname);
            json.put("devicetype", deviceType);
            json.put("setid", e2_setId);
            json.put("lan", lan);
            json.put("ctype", cType);
            json.put("redirectno", e5_redirectNo);
            // platformCode is sent under the characterID key.
            json.put("characterID", e6_platformCode);
            json.put("itemid", e8_itemId);
            json.put("itemtype", e9_itemType);
            json.put("countrycode", e10_countryCode);
            json.put("paymentChannel", e11_paymentChannel);
            json.put("attachShowType", "1");
        } catch (Exception e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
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
