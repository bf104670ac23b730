/*
 * Sends the user's verification code to bind a mail address and passes the server's status to the
 * mail verification singleton. buildRequest packs cmd, session, action and code into JSON for
 * getTransmitData. handleResponse expects the reply field to be filled.
 */
package mail.request;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMailRequest extends BatchReplyHandler
{
    public BindMailRequest(int i)
    {
        super(i);

        // failReply doubles as the command code sent in the request. VerifyCodeRequest uses the
        // same 129/1291 pair and is told apart by its action value of 1 instead of 2.
        failReply = 129;
        successReply = 1291;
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
        // args must hold at least one element, the code to submit.
        String verifyCode = args[0];

        JSONObject requestObj = new JSONObject();

        try {
            // 設定命令碼和帳號session
            requestObj.put("cmd", failReply);
            requestObj.put("session", LoginMgr.Instance().GetLoginSession());

            requestObj.put("action", 2);
            requestObj.put("verifyCode", verifyCode);

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        // If a put fails, the error is logged and the partly built object is still transmitted.
        return getTransmitData(requestObj);
    }

    @Override
    public void handleResponse()
    {
        try {
            // status arrives as a string, and a non-numeric value raises NumberFormatException,
            // which this catch does not handle.
            int status = Integer.parseInt(reply.getString("status"));

            MoJoyMailVerify.Instance().SendRequestBindResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}
