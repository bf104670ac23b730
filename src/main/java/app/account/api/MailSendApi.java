package app.account.api;

import app.net.task.BatchReplyHandler;
import app.reply.MailErrorHandler;
import app.reply.ReplyHandler;
import app.reply.StatusCodes;
import app.ui.AccountDialogManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a forgot-password mail (cmd 83); the reply must carry reply code 831.
 */
public class MailSendApi extends BatchReplyHandler
{
	public MailSendApi(int hashId)
	{
		super(hashId);
		defaultCode = 83; // API cmd
		expectedReplyCode = 831; // expected API reply code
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
			int reply = replyData.getInt("reply");

			// Any other reply code is ignored without notice.
			if (reply == 831)
			{
				int status = Integer.parseInt(replyData.getString("status"));

				switch (status)
				{
					case 0:
						String code = replyData.getString("code");
						UjLog.LogInfo("API Reply Code : " + code);
						// showError is called with every code, including the success code.
						MailErrorHandler.showError(MobileMailPlatform.FORGOT_PASSWORD, code);

						if (code.equals(StatusCodes.SUCCESS_CODE))
						{
							String mailToastMsg = UjTools.GetStringResource("mailsendtoast");
							UjTools.SafeToast(mailToastMsg);
							if (LoginMgr.Instance().IsLoginUI())
							{
								// Confirming the dialog arranges for a mobile-mail password change
								// after login and opens dialog 102.
								UjMaterialAlertDialog.AlertDialogEvent alertDialogEven = new UjMaterialAlertDialog.AlertDialogEvent() {
									@Override
									public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
										LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD);
										AccountDialogManager.getInstance().showDialog(102);
									}
								};
								String hint = UjTools.GetStringResource("mailsendbackloginhint");
								UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", hint, alertDialogEven).show();
							}
						}
						break;
					default:
						ReplyHandler.handleStatus(replyData);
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
