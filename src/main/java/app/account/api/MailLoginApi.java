/*
 * Logs in with a mobile mail account and password. buildRequest stores args[1] and args[2] in
 * fields before sending them, so handleMailLoginReply, running later on the same instance, can
 * save the account name. A zero status carries a second-level "code" that MailErrorHandler always
 * shows; only StatusCodes.Code1 stores the mail account in LoginMgr, posts message 0 to the dialog
 * in the login UI and forwards "gameAccount,mailAccount" to RequestDispatcherSns with 19. Any
 * other status goes to ReplyHandler.handleStatus.
 */
package app.account.api;

import app.reply.BatchReplyHandler;
import app.reply.MailErrorHandler;
import app.reply.ReplyHandler;
import app.reply.StatusCodes;
import app.ui.AccountDialogManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.MobileMailPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class MailLoginApi extends BatchReplyHandler
{
	/**
	 * Set by buildRequest; empty until a request has been built.
	 */
	private String mailAccount = "";
	private String mailPassword = "";
	
	String replyCode = "";
	String gameAccount = "";
	
	public MailLoginApi(int hashId)
	{
		super(hashId);
		failReply = 82; // API cmd
		successReply = 821; // expected API reply code
	}
	
	@Override
	public void onResponse(String callBackID)
	{
	}

	@Override
	public void handleResponse()
	{
		handleMailLoginReply();
	}
	
	public void handleMailLoginReply() 
	{
		try
		{
			int status = Integer.parseInt(reply.getString("status"));

			switch (status)
			{
				case 0:
					replyCode = reply.getString("code");
					UjLog.LogInfo("API Reply Code : " + replyCode);
					// showError is called for every code, including Code1, before the success
					// branch runs.
					MailErrorHandler.showError(MobileMailPlatform.LOGIN, replyCode);

					if (replyCode.equals(StatusCodes.Code1))
					{
						gameAccount = reply.getString("gameaccount");
						UjLog.LogInfo("登入成功 UJ_id : " + gameAccount);
						LoginMgr.Instance().SetMobileMailAccount(mailAccount);
						LoginMgr.Instance().SetSysMobileMailAccount(mailAccount);
						if (LoginMgr.Instance().IsLoginUI())
						{
							AccountDialogManager.getInstance().postMessage(0, null);
						}
						// For example, gameaccount "g1" and mail "a@b" give the message "g1,a@b".
						String message = gameAccount + "," + mailAccount;
						LoginMgr.Instance().RequestDispatcherSns(19, message);
					}
					break;
				default:
					ReplyHandler.handleStatus(reply);
					break;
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
		mailAccount = args[1];
		mailPassword = args[2];

		UjLog.LogInfo("MailAccount : " + mailAccount);

		JSONObject temp = new JSONObject();
		try
		{
			temp.put("cmd", failReply);
			temp.put("session", session); 
			temp.put("mobilemailaccount", mailAccount);
			temp.put("mobilemailpassword", mailPassword);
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
