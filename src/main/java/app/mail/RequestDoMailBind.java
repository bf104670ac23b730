/*
 * Submits a mail verification code. buildRequest sends command 121 with action 2, the login
 * session and the code from args[0]. handleResponse reads the reply's status string, parses it to
 * an int and passes it to MailVerify.SendRequestBindResult.
 */
package app.mail;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDoMailBind extends BatchReplyHandler {
    public RequestDoMailBind(int dwTaskID) {
        super(dwTaskID);

        // failReply doubles as the cmd value sent in the request; RequestSendMailBind uses the
        // same 121/1211 pair but with action 1.
        failReply = 121;
        successReply = 1211;
    }

    @Override
    public String buildRequest(){
        // args must hold at least one element, or this line throws.
        String verifyCode = args[0];

        JSONObject jsonObjSend = new JSONObject();
        try {
            jsonObjSend.put("cmd", failReply);
            jsonObjSend.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObjSend.put("action", 2);
            jsonObjSend.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return getTransmitData(jsonObjSend);
    }

    @Override
    public void onHttpError(String szName, int dwStatus){}
    @Override
    public void onResponse(String szMsg){}

    @Override
    public void handleResponse() {
        try {
            // status is read as a string and parsed; a non-numeric value raises
            // NumberFormatException, which this catch does not cover.
            int status = Integer.parseInt(reply.getString("status"));
            MailVerify.Instance().SendRequestBindResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
}
