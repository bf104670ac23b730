/*
 * Requests a web billing token (command 86, reply 87) and opens the returned payment page.
 * buildRequest copies the payer details and payment type from args into fields and sends them with
 * LoginMgr session data. handleTokenReply checks the reply against the current login, then either
 * opens account frame 4 with the page URL and stored details or posts the URL as message "1"/"20".
 */
package app.payment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import app.net.task.BatchReplyHandler;
import app.ui.AccountDialogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBillingTokenRequest extends BatchReplyHandler {

    /**
     * Request parameters are held in instance fields because the reply is handled later by the
     * same handler.
     */
    private String redirectNo = "";
    private String setId = "";
    private String characterId = "";
    private String nickname = "";
    /**
     * Parsed from args[7] and read only by the switch in handleTokenReply.
     */
    private int payType;

    public WebBillingTokenRequest(int i) {
        super(i);
        cmd = 86;
        expectedReplyCode = 87;
    }

    /**
     * Any status other than "0" logs the error text and shows a toast; a missing key throws
     * JSONException, which is logged with no toast.
     */
    public void handleTokenReply() {
        try {
            String respStatus = replyData.getString("status");

            if (!respStatus.equals("0")) {
                UjLog.LogErr("status = " + respStatus + ", errMsg : " + (replyData.has("errmsg") ? replyData.getString("errmsg") : ""));
                UjTools.SafeToast(UjTools.GetStringResource("ujwebconfirmerror"));
                return;
            }

            int reply = replyData.getInt("reply");
            String gameID = replyData.getString("gameid");
            String playerID = replyData.getString("playerid");
            // Read before the checks below, so a missing url key ends the handler through the
            // catch even when the ids match.
            String url = replyData.getString("url") + "&showtype=1";

            // The reply id, game id and player id must equal 87 and the ids from LoginMgr; any
            // mismatch logs and stops without a toast.
            if (reply != 87) {
                UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY ID not match.");
                return;
            }

            if (gameID.compareTo(LoginMgr.Instance().GetGameID()) != 0) {
                UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY GameID not match.ID1 = " + gameID + ", ID2 = " + LoginMgr.Instance().GetGameID());
                return;
            }

            if (playerID.compareTo(LoginMgr.Instance().GetPlayerID()) != 0) {
                UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY PlayerID not match. reply playerID = " + playerID + ", current playerID : " + LoginMgr.Instance().GetPlayerID());
                return;
            }

            // Any payType other than 0 or 1 ends here without action.
            switch (payType) {
                case 0:
                    // The empty strings are used only when both setId and characterId are empty;
                    // if just one is empty, the stored values, nickname included, are passed.
                    if (setId.equals("") && characterId.equals("")) {
                        AccountDialogManager.getInstance().switchToFrameWithData(4, new Object[]{url, redirectNo, "", "", ""});
                    } else {
                        AccountDialogManager.getInstance().switchToFrameWithData(4, new Object[]{url, redirectNo, setId, characterId, nickname});
                    }
                    break;
                case 1:
                    MarsMain.Instance().SendMessage("1", "20", new String[]{url});
                    break;
            }
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void handleResponse() {
        handleTokenReply();
    }

    @Override
    public String buildRequest() {
        JSONObject request = new JSONObject();

        try {
            // Positions 0 to 7 are required; with fewer than eight args the index error is caught
            // below before any field is stored, and the empty object is transmitted.
            String nickname = args[0];
            String devicetype = args[1];
            String setid = args[2];
            String lan = args[3];
            String ctype = args[4];
            String redirectno = args[5];
            String characterID = args[6];
            String _payType = args[7];
            String itemid = "";
            String itemType = "";
            String countrycode;
            String paymentChannel;

            // Item id and type need ten entries together, so a nine-element array leaves both
            // empty; countrycode needs eleven entries and paymentChannel twelve.
            if (args.length >= 10) {
                itemid = args[8];
                itemType = args[9];
            }

            if (args.length >= 11) {
                countrycode = args[10];
            } else {
                countrycode = "";
            }

            if (args.length >= 12) {
                paymentChannel = args[11];
            } else {
                paymentChannel = "";
            }


            this.redirectNo = redirectno;
            this.setId = setid;
            this.characterId = characterID;
            this.nickname = nickname;
            // A non-numeric payment type throws here after the other fields were already
            // overwritten, and the request is sent without any fields.
            this.payType = Integer.parseInt(_payType);

            // The request parameters are assigned through "this" to this handler's own fields.
            request.put("cmd", cmd);
            // The session, pass key, game id and player id come from LoginMgr, and the reply
            // checks compare against the same game and player ids.
            request.put("session", LoginMgr.Instance().GetLoginSession());
            request.put("keys", LoginMgr.Instance().GetPassKey());
            request.put("action", 2);
            request.put("gameid", LoginMgr.Instance().GetGameID());
            request.put("playerid", LoginMgr.Instance().GetPlayerID());
            request.put("nickname", nickname);
            request.put("devicetype", devicetype);
            request.put("setid", setid);
            request.put("lan", lan);
            request.put("ctype", ctype);
            request.put("redirectno", redirectno);
            request.put("characterID", characterID);
            request.put("itemid", itemid);
            request.put("itemtype", itemType);
            request.put("countrycode", countrycode);
            request.put("paymentChannel", paymentChannel);
        } catch (Exception e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return getTransmitData(request);
    }

    @Override
    public void onResponse(String response) {
        // nothing
    }

    @Override
    public void onHttpError(String url, int connId) {
        // nothing
    }
}
