/*
 * Asks the server to send a mail for a forgotten mobile mail password. buildRequest sends the
 * session and address from args[0] and args[1] under cmd 83. The handler acts only when the
 * reply's "reply" field is 831. On status 0 it then shows the code through MailErrorHandler. For
 * StatusCodes.Code1 it toasts and, in the login UI, offers a dialog that sets the after-login
 * action to ask for a password change and opens the mail-login frame.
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

public class MailSendApi extends BatchReplyHandler
{
	public MailSendApi(int hashId)
	{
		super(hashId);
		failReply = 83; // API cmd
		successReply = 831; // expected API reply code
	}
	
	@Override
	public void onResponse(String callBackID)
	{
	}

	@Override
	public void handleResponse()
	{
		handleMailSendReply();
	}
	
	public void handleMailSendReply() 
	{
		try
		{
			// Replies whose "reply" value is not 831 are dropped without any message; a missing
			// "reply" key throws JSONException, which is only printed.
			int replyCode = reply.getInt("reply");

			if (replyCode == 831)
			{
				int status = Integer.parseInt(reply.getString("status"));

				switch (status)
				{
					case 0:
						String code = reply.getString("code");
						UjLog.LogInfo("API Reply Code : " + code);
						// showError is called for every code before the Code1 check.
						MailErrorHandler.showError(MobileMailPlatform.FORGOT_PASSWORD, code);

						if (code.equals(StatusCodes.Code1))
						{
							String mailToastMsg = UjTools.GetStringResource("mailsendtoast");
							UjTools.SafeToast(mailToastMsg);
							if (LoginMgr.Instance().IsLoginUI())
							{
								UjMaterialAlertDialog.AlertDialogEvent alertDialogEven = new UjMaterialAlertDialog.AlertDialogEvent() {
									@Override
									public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
										// The after-login action is set before the frame opens, so
										// LoginMgr already holds it when the login frame is shown.
										LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD);
										AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN);
									}
								};
								String hint = UjTools.GetStringResource("mailsendbackloginhint");
								UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", hint, alertDialogEven).show();
							}
						}
						break;
					default:
						// Non-zero statuses are delegated; no toast or dialog is shown here.
						ReplyHandler.handleStatus(reply);
						break;
				}
			}
		}
		catch(JSONException e)
		{
			UjLog.printStackTrace(e);
		}
	}

	@Override
	public String buildRequest()
	{
		String session = args[0];
		String email = args[1];

		JSONObject temp = new JSONObject();
		try
		{
			// Uses the literal 83, the same value the constructor puts in failReply.
			temp.put("cmd", 83);
			temp.put("session", session); 
			temp.put("mobilemailaccount", email);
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
