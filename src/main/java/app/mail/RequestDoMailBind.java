package app.mail;

import app.net.task.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the mailed verification code as action 2 of command 121; RequestSendMailBind uses the same
 * command with action 1.
 */
public class RequestDoMailBind extends BatchReplyHandler {
    public RequestDoMailBind(int dwTaskID) {
        super(dwTaskID);

        defaultCode = 121;
        expectedReplyCode = 1211;
    }

    @Override
    public String buildRequest(){
        // arg_str must hold at least one element, or this line throws.
        String verifyCode = arg_str[0];

        JSONObject jsonObjSend = new JSONObject();
        try {
            jsonObjSend.put("cmd", defaultCode);
            jsonObjSend.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObjSend.put("action", 2);
            jsonObjSend.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return getTransmitData(jsonObjSend);
    }

    @Override
    public void onStatus(String szName, int dwStatus){}
    @Override
    public void onWarning(String szMsg){}

    @Override
    public void handleResponse() {
        try {
            // status arrives as a string; a non-numeric value throws NumberFormatException, which
            // this catch does not cover.
            int status = Integer.parseInt(m_joData.getString("status"));
            MailVerify.Instance().SendRequestBindResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
}
