/*
 * Restores an account that is waiting to be reset. buildRequest needs no args: it sends the device
 * id as the session and the stored player id under command 134. On status zero, handleResponse
 * clears the waiting-to-reset flag, shows a toast and sends message "1","33". Any other status
 * sends "1","34" with the status and shows a failure toast.
 */
package app.account.api;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import app.reply.BatchReplyHandler;

import org.json.JSONObject;

public class RestoreAccountRequest extends BatchReplyHandler
{
    public RestoreAccountRequest(int cmdCode)
    {
        super(cmdCode);

        failReply = 134;
        successReply = 1341;
    }

    @Override
    public void handleResponse()
    {
        try
        {
            // Unlike the other requests, the reply is parsed here directly, with no separate
            // handleReply.
            int status = Integer.parseInt(reply.getString("status"));
            if (status == 0)
            {
                LoginMgr.Instance().SetWaitingToReset(false);
                UjTools.SafeToast(UjTools.GetStringResource("restore_account_tip"));
                MarsMain.Instance().SendMessage("1", "33", new String[0]); // 還原
            }
            else
            {
                MarsMain.Instance().SendMessage("1", "34", new String[]{Integer.toString(status)}); // 還原
                UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + status);
            }
        }
        catch (org.json.JSONException ex)
        {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
    }

    @Override
    public String buildRequest()
    {
        JSONObject header = new JSONObject();
        try
        {
            header.put("cmd", failReply);
            // The device id is sent as the session because ResetAccountRequest empties the login
            // session on success.
            header.put("session", LoginMgr.Instance().GetDeviceID());
            header.put("playerId", LoginMgr.Instance().GetPlayerID());
        }
        catch (org.json.JSONException ex)
        {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
        return getTransmitData(header);
    }

    @Override
    public void onResponse(String response)
    {
        // The after-login action is reset here and on HTTP error alike.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onHttpError(String what, int status)
    {
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

}
