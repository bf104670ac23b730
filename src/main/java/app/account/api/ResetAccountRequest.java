/*
 * Asks the server to reset an account. buildRequest sends LoginMgr's login session, the accountId
 * and playerId from args, and canRegret true under command 126. On status zero, handleReply
 * records the regret countdown, marks the account as waiting to reset, posts message 0 to
 * AccountDialogManager and clears the access token, login session and pass key, then sends message
 * "1","29". Any other status sends "1","30" with the status and shows a toast.
 */
package app.account.api;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import app.ui.AccountDialogManager;
import app.reply.BatchReplyHandler;

import org.json.JSONObject;

public class ResetAccountRequest extends BatchReplyHandler
{
    String accountId;
    String playerId;

    public ResetAccountRequest(int cmdCode)
    {
        super(cmdCode);

        failReply = 126;
        successReply = 1261;
    }

    public void handleReply()
    {
        try
        {
            int status = Integer.parseInt(reply.getString("status"));
            if (status == 0)
            {
                if (reply.has("regretCountDownTime")) {
                    // has() is checked first, and optLong gives 0 only if the value is not a
                    // number.
                    LoginMgr.Instance().SetRestoreAccountTimestamp(reply.optLong("regretCountDownTime"));
                }
                LoginMgr.Instance().SetWaitingToReset(true);
                AccountDialogManager.getInstance().postMessage(0,null);
                // Once these are cleared, later requests that read the login session from LoginMgr
                // get an empty string.
                LoginMgr.Instance().SetAccessToken("");
                LoginMgr.Instance().SetLoginSession("");
                LoginMgr.Instance().SetPassKey("");
                MarsMain.Instance().SendMessage("1", "29", new String[0]); // 重置
            }
            else
            {
                MarsMain.Instance().SendMessage("1", "30", new String[]{Integer.toString(status)}); // 重置
                // For example, status 5 shows the FailErrorCode text followed by "5".
                UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + status);
            }
        }
        catch (org.json.JSONException ex)
        {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
    }

    @Override
    public void handleResponse()
    {
        handleReply();
    }

    @Override
    public String buildRequest()
    {
        this.accountId = args[0];
        this.playerId = args[1];

        JSONObject header = new JSONObject();
        try
        {
            header.put("cmd", failReply);
            // The session comes from LoginMgr, so args supplies only the two ids.
            header.put("session", LoginMgr.Instance().GetLoginSession());
            header.put("accountId", this.accountId);
            header.put("playerId", this.playerId);
            // canRegret is always true, which matches the regretCountDownTime read back on
            // success.
            header.put("canRegret", true);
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
        // Both network callbacks clear the after-login action, whatever the outcome.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onHttpError(String what, int status)
    {
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
}
