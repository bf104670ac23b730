/*
 * Requests a passkey user token for a given action and player. It hands the returned token and
 * user name to PasskeyManager.onTokenRetrieved and the server's allowed credential list to
 * Fido2Client. buildRequest stores action and playerId, which handleResponse reads back when
 * reporting. The reply's "allowCredentials" is accepted either as a JSON array or as a string
 * holding one; any other type, or a string that fails to parse, leaves an empty array. Reply
 * failures and HTTP errors do nothing, so onTokenRetrieved is called only after a parsed reply.
 */
package itri.action;

import app.passkey2.PasskeyManager;
import app.reply.BatchReplyHandler;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import fido2.Fido2Client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItriUserTokenAction extends BatchReplyHandler {

    String action = "";
    String playerId = "";

    public ItriUserTokenAction(int inputReplyID) {
        super(inputReplyID);
        failReply = 138;
        successReply = 1381;
    }

    @Override
    public void handleResponse() {
        try {
            int status = Integer.parseInt(reply.getString("status"));
            // The token is optional and becomes "" when it is missing. A missing "status" ends the
            // handler in the catch below, with no callback.
            String userToken = reply.optString("token", "");
            String userName = "";
            int fido2Action = Integer.parseInt(action);


            JSONObject user = reply.optJSONObject("user");
            if (user != null) {
                userName = user.optString("username", "");
                // Starting with an empty array means setAllowedCredentialIds always receives one,
                // even on the fallback paths. For example, the string "[\"a\"]" parses to a
                // one-element array, while a number gives [].
                JSONArray allowedCredentials = new JSONArray();

                Object allowedCredentialsObj = user.opt("allowCredentials"); // 嘗試以任意型別取出
                if (allowedCredentialsObj instanceof JSONArray) {                 // 已經是 JSONArray 型別
                    allowedCredentials = (JSONArray) allowedCredentialsObj;
                } else if (allowedCredentialsObj instanceof String) {             // 是 String，需要重新解析
                    String allowedCredentialsStr = (String) allowedCredentialsObj;
                    try {
                        allowedCredentials = new JSONArray(allowedCredentialsStr);
                    } catch (JSONException e) {
                        UjLog.LogErr("ReqITRIRegisterToken , parse allowedCredentials string to JSONObject error: " + e.toString());
                    }
                } else {                                                       // 其他型別則印出 Log
                    UjLog.LogDebug("ReqITRIRegisterToken , allowedCredentials is not JSONObject");
                }
                UjLog.LogDebug("ReqITRIRegisterToken , allowedCredentials=" + allowedCredentials.toString());
                // This runs before onTokenRetrieved, so the credential list is already in place
                // when the manager reacts.
                Fido2Client.setAllowedCredentialIds(allowedCredentials);

                PasskeyManager.getInstance().onTokenRetrieved(status, fido2Action, playerId, userName, userToken);
            } else {
                UjLog.LogErr("ReqITRIUserTokenAction , user is null");
                // Without a "user" object, the credential list is left unchanged and the user name
                // is sent as empty.
                PasskeyManager.getInstance().onTokenRetrieved(status, fido2Action, playerId, "", userToken);
            }

            UjLog.LogDebug("ReqITRIUserTokenAction , OnNetReply status=" + status);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String buildRequest() {
        JSONObject object = new JSONObject();
        try {
            action = getArgument(0);
            playerId = getArgument(1);
            // Here "session" carries the device ID, not the login session used by the other
            // requests.
            String session = LoginMgr.Instance().GetDeviceID();

            object.put("cmd", failReply);
            object.put("session", session);
            object.put("action", action);
            object.put("playerId", playerId);
        } catch (Exception e) {
            // The catch takes any Exception, so a failure while reading arguments is logged and
            // the partly filled object is still sent.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return getTransmitData(object);
    }

    @Override
    public void onResponse(String errorMessage) {
    }

    @Override
    public void onHttpError(String message, int responseCode) {

    }

}
