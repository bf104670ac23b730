/*
 * Sends a passkey verification request built from the caller's arguments and the current login
 * session, then reports the outcome through PasskeyManager.onVerifyResult. buildRequest must run
 * first, because it stores action, playerId and developerExtData in fields that every reply path
 * reads back. A parsed reply forwards the server's status. A reply failure forwards the fixed code
 * 41006 and an HTTP error forwards 41007, each with the same action and player.
 */
package itri.action;

import app.passkey2.PasskeyManager;
import app.reply.BatchReplyHandler;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ItriAuthenticationAction extends BatchReplyHandler {

    /**
     * These fields start empty and are filled by buildRequest, so they carry the request's values
     * over to the reply callbacks.
     */
    String action = "";
    String credentialId = "";
    String credentialNickname = "";
    String playerId = "";
    String verifyToken = "";
    String developerExtData = "";

    public ItriAuthenticationAction(int inputReplyID) {
        super(inputReplyID);
        // failReply also serves as the outgoing "cmd" value in buildRequest.
        failReply = 139;
        successReply = 1391;
    }

    @Override
    public void handleResponse() {
        try {
            // getString throws JSONException when "status" is absent, which skips the callback
            // entirely; parseInt expects a decimal string.
            int status = Integer.parseInt(reply.getString("status"));
            int fido2Action = Integer.parseInt(action);
            UjLog.LogDebug("ReqITRIAuthenticationAction , OnNetReply status=" + status);
            JSONObject object = new JSONObject();
            // Only developerExtData is passed back to the manager, and it comes from the request
            // rather than the reply.
            object.put("developerExtData", developerExtData);
            PasskeyManager.getInstance().onVerifyResult(status, fido2Action, playerId, object);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String buildRequest() {

        JSONObject object = new JSONObject();
        try {
            // args[0] is required; the later arguments fall back to empty strings when they are
            // absent.
            action = this.args[0];
            verifyToken = getArgumentOrDefault(1, "");
            credentialId = getArgumentOrDefault(2, "");
            credentialNickname = getArgumentOrDefault(3, "");
            developerExtData = getArgumentOrDefault(4, "");
            // playerId comes from the login manager, not from args, so the result names the player
            // who was logged in when the request was built.
            playerId = LoginMgr.Instance().GetPlayerID();

            object.put("cmd", failReply);
            object.put("session", LoginMgr.Instance().GetLoginSession());
            object.put("action", action);
            object.put("credentialId", credentialId);
            object.put("credentialNickname", credentialNickname);
            object.put("verifyToken", verifyToken);
            object.put("developerExtData", developerExtData);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return getTransmitData(object);
    }

    @Override
    public void onResponse(String errorMessage) {
        // parseInt relies on buildRequest having stored a numeric action string.
        int fido2Action = Integer.parseInt(action);
        // Unlike handleResponse, this passes an empty object with no developerExtData.
        PasskeyManager.getInstance().onVerifyResult(41006, fido2Action, playerId, new JSONObject());
    }

    @Override
    public void onHttpError(String message, int responseCode) {
        int fido2Action = Integer.parseInt(action);
        PasskeyManager.getInstance().onVerifyResult(41007, fido2Action, playerId, new JSONObject());
        UjLog.LogErr("ReqITRIAuthenticationAction, OnResponseCodeError code=" + responseCode);
    }
}
