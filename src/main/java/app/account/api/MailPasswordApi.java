/*
 * Changes the password of a mobile mail account. buildRequest sends the account and the current
 * and new passwords from args[1..3], but takes the session from LoginMgr. On status 0 with
 * StatusCodes.Code1 the handler toasts success and, in the login UI, shows a confirm-only dialog.
 * Its button clears login info and reopens the mail-login frame prefilled with the stored mail
 * account. Non-zero statuses go to ReplyHandler.handleStatus and return before the trailing logs.
 */
package app.account.api;

import app.reply.BatchReplyHandler;
import app.reply.MailErrorHandler;
import app.reply.ReplyHandler;
import app.reply.StatusCodes;
import app.ui.AccountDialogManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class MailPasswordApi extends BatchReplyHandler
{
	/**
	 * Written by buildRequest; the reply handler reads the account from LoginMgr instead.
	 */
	private String mailAccount = "";
	
	public MailPasswordApi(int hashId)
	{
		super(hashId);
		failReply = 84; // API cmd
		successReply = 841; // expected API reply code
	}
	
	@Override
	public void onResponse(String callBackID)
	{
	}

	@Override
	public void handleResponse()
	{
		handleMailPasswordReply();
	}
	
	public void handleMailPasswordReply()
	{
		// Declared outside the try so the log lines after it print whatever was read, or the empty
		// defaults after a JSONException.
		String code = "";
		String msg = "";
		try
		{
			int status = Integer.parseInt(reply.getString("status"));

			switch (status)
			{
				case 0:
					code = reply.getString("code");
					// showError receives every code, success included.
					MailErrorHandler.showError(MobileMailPlatform.MODIFY_PASSWORD, code);

					if (code.equals(StatusCodes.Code1))
					{
						UjLog.LogInfo(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
						UjTools.SafeToast(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
						if (LoginMgr.Instance().IsLoginUI())
						{
							UjMaterialAlertDialog.AlertDialogEvent alertDialogEven = new UjMaterialAlertDialog.AlertDialogEvent() {
								@Override
								public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
									// The account is read before ClearMarsInfoForLogin so it
									// survives the reset and can prefill the reopened login frame.
									String tempAccount = LoginMgr.Instance().GetMobileMailAccount();
									LoginMgr.Instance().ClearMarsInfoForLogin();
									// Existing dialogs are torn down with destroy before the login
									// frame is shown.
									AccountDialogManager.getInstance().destroy();
									AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN, new Object[] {tempAccount});
								}
							};
							String hint = UjTools.GetStringResource("mailmodifiedrelogin");
							UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", hint, alertDialogEven).show();
						}
					}
					break;
				default:
					ReplyHandler.handleStatus(reply);
					// return rather than break, so the reply-code log lines are skipped for
					// non-zero statuses.
					return;
			}
		}
		catch(JSONException e)
		{
			UjLog.printStackTrace(e);
		}

		UjLog.LogInfo("API Reply Code : " + code);
		UjLog.LogInfo("API Reply msg : " + msg);
	}

	@Override
	public String buildRequest()
	{
		// args[0] is still expected in the argument array, but the request below uses the session
		// from LoginMgr.
		String session = args[0];
		mailAccount = args[1];
		String mailPassword = args[2];
		String newPassword = args[3];

		UjLog.LogInfo("UJAccount : " + mailAccount);

		JSONObject temp = new JSONObject();
		try
		{
			temp.put("cmd", failReply);
			temp.put("session", LoginMgr.Instance().GetLoginSession());
			temp.put("mobilemailaccount", mailAccount);
			temp.put("mobilemailpassword", mailPassword);
			temp.put("newmobilemailpassword", newPassword);
		}
		catch (JSONException e)
		{
			UjLog.printStackTrace(e);
		}

		return getTransmitData(temp);
	}
	
	@Override
	public void onHttpError(String ServerName, int errorState)
	{
	}
}
