/*
 * Sends a redeem request, action 2, for a server, character ID and character name, and passes the
 * reply's status and gift count to GiftCodeMgr.reportRedeemCount. The body is built the same way
 * as the gift code request, with cmd set from failReply (61) and the login session included. HTTP
 * errors and the raw onResponse callback do nothing here, so those failures are never reported to
 * the manager.
 */
package app.giftcode2;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.giftcode.GiftCodeMgr;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftRedeemRequest extends BatchReplyHandler {
    public GiftRedeemRequest(int count) {
        super(count);
        failReply = 61;
        successReply = 62;
    }

    @Override
    public void onHttpError(String errorMsg, int statusCode) {
    }

    @Override
    public void handleResponse() {
        int  responseStatus;
        int giftCount = 0;

        try {
            // A non-numeric status throws NumberFormatException, which reaches the generic handler
            // below, and nothing is reported.
            responseStatus = Integer.parseInt(reply.getString("status"));
            if(responseStatus == 0) {
                // getInt throws JSONException when giftCount is missing. In that case a status-0
                // reply is only logged and never reported.
                giftCount = reply.getInt("giftCount");
            }
            GiftCodeMgr.getInstance().reportRedeemCount(responseStatus, giftCount);
        } catch (JSONException jsonException) {
            UjLog.LogErr(getClass().getSimpleName(), jsonException);
        } catch (Exception exception) {
            UjLog.printStackTrace(exception);
        }
    }

    @Override
    public String buildRequest() {
        // args must hold at least three entries: server ID, character ID and character name.
        String checkCharacterId = this.args[0];
        String characterId = this.args[1];
        String characterName = this.args[2];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", this.failReply);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 2);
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
    }
}
