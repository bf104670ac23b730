/*
 * Asks the server for a session key as command 94 with the login session, and hands the key to
 * DSSManager when the reply's status is 0.
 */
package requests;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.reply.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionKeyRequest extends BatchReplyHandler {
    public SessionKeyRequest(int command) {
        super(command);
        failReply = 94;
        successReply = 95;
    }

    @Override
    public void handleResponse() {
        try {
            // Any non-zero status leaves the existing session key untouched; "status" arrives as a
            // string, so it is parsed before the comparison.
            if (Integer.parseInt(reply.getString("status")) != 0) {
                return;
            }
            // A missing "sessionKey" throws JSONException here, which is logged and leaves the key
            // unset.
            String strKey = reply.getString("sessionKey");
            DSSManager.Instance().SetSessionKey(strKey);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public String buildRequest() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cmd", this.failReply);
            jsonData.put("session", LoginMgr.Instance().GetLoginSession());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return getTransmitData(jsonData);
    }

    @Override
    public void onResponse(String strBack) {

    }

    @Override
    public void onHttpError(String strError, int iCode) {

    }
}
