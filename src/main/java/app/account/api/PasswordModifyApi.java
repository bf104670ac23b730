/*
 * Sets a new password for the logged-in account. buildRequest sends the new and retyped password
 * from args[0] and args[1] with the LoginMgr session. On status 0 the handler stores any password
 * version, clears the one-click password and reports the status and returned password to MarsMain.
 * In the login UI it then posts message 0, or shows the login-success frame with the password when
 * LoginMgr.ShowSuccessFrame is set. Other statuses go to ReplyHandler.handleStatus.
 */
package app.account.api;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;
import app.ui.AccountDialogManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordModifyApi extends BatchReplyHandler
{
	public PasswordModifyApi(int hashId)
	{
		super(hashId);
		failReply = 70; // API cmd
		successReply = 71; // expected API reply code
	}
	
	@Override
	public void onResponse(String callBackID)
	{
	}

	@Override
	public void handleResponse()
	{
		handlePasswordReply();
	}
	
	public void handlePasswordReply()
	{
		try {

            int status = Integer.parseInt(reply.getString("status"));
            switch (status) {
            case 0:

                // The toast appears only when the reply carries a "password" key; the rest of the
                // success path runs either way.
                if (reply.has("password")) {
                    UjLog.LogInfo("new Password received");
                    String content = UjTools.GetStringResource("PasswordModifySuccess");
                    UjTools.SafeToast(content);
                }
                // With a null fallback, optString returns null only when "pwd_version" is absent,
                // so an existing version is kept in that case.
                if (reply.optString("pwd_version", null) != null) {
                    LoginMgr.Instance().SetPasswordVersion(reply.getString("pwd_version"));
                    LoginMgr.Instance().SetSysPasswordVersion(reply.getString("pwd_version"));
                }
                // Cleared on every success, so the one-click password stored at login is replaced
                // by an empty string.
                LoginMgr.Instance().SetOnClickPassword("");
                // optString yields "" when no password was returned, so MarsMain always receives
                // two strings, e.g. {"0", ""}.
                MarsMain.Instance().SendMessage("1",
                        "5",
                        new String[]{
                                Integer.toString(status),
                                reply.optString("password")});
                if (LoginMgr.Instance().IsLoginUI()) {
					if (!LoginMgr.ShowSuccessFrame) {
						AccountDialogManager.getInstance().postMessage(0, null);
					} else {
						// DoScreenshot is raised before the success frame opens, and the returned
						// password is that frame's only argument.
						LoginMgr.DoScreenshot = true;
						AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_LOGIN_SUCCESS,
								new Object[]{reply.optString("password")});
					}
				}
                break;
				default:
					ReplyHandler.handleStatus(reply);
					break;
			}
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest()
	{
		String newPasswd = args[0];
		String retypePasswd = args[1];

		JSONObject temp = new JSONObject();
		try {
			temp.put("cmd", failReply);
			temp.put("session", LoginMgr.Instance().GetLoginSession());
			temp.put("password", newPasswd);
			temp.put("confirmPassword", retypePasswd);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return getTransmitData(temp);
	}
	
	@Override
	public void onHttpError(String ServerName, int errorState)
	{
	}
}
