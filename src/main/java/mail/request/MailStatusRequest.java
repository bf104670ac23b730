/*
 * Asks the server for the account's current mail verification status, sending only the command
 * code and login session. The whole reply object is then handed to the mail verification
 * singleton.
 */
package mail.request;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class MailStatusRequest extends BatchReplyHandler
{
    public MailStatusRequest(int i)
    {
        super(i);

        // As in the sibling requests, failReply is also the cmd value that buildRequest writes.
        failReply = 130;
        successReply = 1301;
    }

    @Override
    public void onHttpError(String url, int code)
    {

    }

    @Override
    public void onResponse(String body)
    {

    }

    @Override
    public String buildRequest()
    {
        JSONObject requestObj = new JSONObject();

        try {
            // 設定命令碼和帳號session
            requestObj.put("cmd", failReply);
            requestObj.put("session", LoginMgr.Instance().GetLoginSession());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return getTransmitData(requestObj);
    }

    @Override
    public void handleResponse()
    {
        // The reply is passed on unparsed, so any field reading happens inside UpdateStatusData.
        MoJoyMailVerify.Instance().UpdateStatusData(reply);
    }
}
