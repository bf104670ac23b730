/*
 * Sends a gift code redemption request, action 1, and passes the server's answer to
 * GiftCodeMgr.onRedeemResult. buildRequest puts the first four args and the login session into a
 * JSON body and returns it through getTransmitData. handleResponse parses the reply's status and
 * reads the gift token and count only when the status is 0. An HTTP error reports code 41007, and
 * the onResponse override reports 41006.
 */
package app.giftcode2;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.giftcode.GiftCodeMgr;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCodeRequest extends BatchReplyHandler {
    public GiftCodeRequest(int count) {
        // The "cmd" field sent by buildRequest is taken from failReply, so it carries 61.
        super(count);
        failReply = 61;
        successReply = 62;
    }

    /**
     * Reports a failure with an empty token and zero gifts. Exceptions thrown by the manager are
     * logged and not rethrown.
     */
    private void reportGiftError(int errCode) {
        try {
            GiftCodeMgr.getInstance().onRedeemResult(errCode, "", 0);
        } catch (Exception exception) {
            UjLog.printStackTrace(exception);
        }
    }

    @Override
    public void onHttpError(String errorMsg, int statusCode) {
        reportGiftError(41007);
    }

    @Override
    public void handleResponse() {
        int resultCode;
        String token = "";
        int giftCount = 0;

        try {
            // status arrives as a string and is parsed to an int. A missing or non-numeric status
            // throws, so GiftCodeMgr receives no result at all.
            resultCode = Integer.parseInt(reply.getString("status"));
            if(resultCode == 0) {
                // optString and optInt fall back to "" and 0 when the keys are absent. For
                // example, status "0" with no giftCount reports (0, token, 0).
                token = reply.optString("giftToken", "");
                giftCount = reply.optInt("giftCount", 0);
            }
            GiftCodeMgr.getInstance().onRedeemResult(resultCode, token, giftCount);
        } catch (Exception exception) {
            UjLog.printStackTrace(exception);
        }
    }

    @Override
    public String buildRequest() {
        // args must hold at least four entries in this order: gift code, server ID, character ID
        // and character name. Fewer entries throw an ArrayIndexOutOfBoundsException.
        String checkToken = this.args[0];
        String checkCharacterId = this.args[1];
        String characterId = this.args[2];
        String characterName = this.args[3];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", this.failReply);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 1);
            jsonObject.put("giftCode", checkToken);
            jsonObject.put("serverID", checkCharacterId);
            jsonObject.put("characterID", characterId);
            jsonObject.put("characterName", characterName);
        } catch (JSONException jsonException) {
            UjLog.LogErr(getClass().getSimpleName(), jsonException);
        }
        return getTransmitData(jsonObject);
    }

    @Override
    public void onResponse(String str) {
        // Any call to this override reports error 41006, whatever string it receives.
        reportGiftError(41006);
    }
}
