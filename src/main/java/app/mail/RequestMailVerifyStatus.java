/*
 * Asks for the account's mail verification status. The request holds only command 122 and the
 * login session. handleResponse gives the whole reply object to MailVerify.UpdateStatusData
 * without reading any field here.
 */
package app.mail;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMailVerifyStatus extends BatchReplyHandler {
    public RequestMailVerifyStatus(int dwTaskID) {
        super(dwTaskID);

        failReply = 122;
        successReply = 1221;
    }

    @Override
    public String buildRequest(){
        JSONObject jsonObjSend = new JSONObject();
        try {
            jsonObjSend.put("cmd", failReply);
            jsonObjSend.put("session", LoginMgr.Instance().GetLoginSession());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        // If a put fails it is only logged, and the partial object is still sent.
        return getTransmitData(jsonObjSend);
    }

    @Override
    public void onHttpError(String szName, int dwStatus){}
    @Override
    public void onResponse(String szMsg){}

    @Override
    public void handleResponse() {
        MailVerify.Instance().UpdateStatusData(reply);
    }
}
