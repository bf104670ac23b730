/*
 * Queries the phone verification status by sending only cmd 88 and the session. The whole reply
 * object is handed to TelephoneVerify.UpdateStatusData without reading any of its fields here.
 */
package app.telephone.request;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.reply.BatchReplyHandler;

public class StatusQueryRequest extends BatchReplyHandler {

    public StatusQueryRequest(int reqType) {
        super(reqType);

        failReply = 88;
        successReply = 89;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void handleResponse() {
        // No field is accessed here, so no JSONException can arise in this method. Any parsing
        // happens inside UpdateStatusData.
        TelephoneVerify.Instance().UpdateStatusData(reply);
    }

    @Override
    public void onHttpError(String url, int errorCode) {

    }

    @Override
    public String buildRequest() {
        JSONObject js = new JSONObject();
        try {
            js.put("cmd", failReply);
            js.put("session", LoginMgr.Instance().GetLoginSession());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return getTransmitData(js);
    }
}
