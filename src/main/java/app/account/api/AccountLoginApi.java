/*
 * Completes a phone login. buildRequest sends the session, verify code and telephone number from
 * args[0..2] with action 3, and handleAccountLoginReply reads the nested "data" object of the
 * reply into LoginMgr. A non-zero status only notifies MarsMain with "0". On success the account
 * state is stored first, MarsMain is told "1", and LoginByHashAccountId runs last so it sees the
 * values just set.
 */
package app.account.api;

import app.reply.BatchReplyHandler;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginApi extends BatchReplyHandler {

	public AccountLoginApi(int  hashId) {
		super(hashId);
		failReply = 109; // API cmd
		successReply = 110; // expected API reply code
	}
	
	@Override
	public void onResponse(String callBackID)
	{
	}

	@Override
	public void handleResponse()
	{
		handleAccountLoginReply();
	}
	
	public void handleAccountLoginReply() {
		try {
			// status arrives as a string and is parsed; any value other than 0 ends the handler
			// right after the failure message.
			int status = Integer.parseInt(reply.getString("status"));
			if (status != 0)
			{
				MarsMain.Instance().SendMessage("11", "3", new String[]{"0"});
				return;
			}
			
			JSONObject data = reply.getJSONObject("data");
			LoginMgr.Instance().SetAccountID(data.getString("0"));
			LoginMgr.Instance().SetPlayerID(data.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(data.getString("2"));
			// optString returns an empty string for a missing key, so key "3" is stored only when
			// present and non-empty.
			if (!data.optString("3").isEmpty())
				LoginMgr.Instance().SetOnClickPassword(data.getString("3"));
			LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
			LoginMgr.Instance().SetSysAccount(data.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(data.getString("1"));
			// Key "4" is optional; when absent, the password versions already held by LoginMgr are
			// kept.
			if (data.has("4"))
			{
				LoginMgr.Instance().SetPasswordVersion(data.getString("4"));
				LoginMgr.Instance().SetSysPasswordVersion(data.getString("4"));
			}
			// Set to true here for a new account; PasswordModifyApi reads it to decide whether to
			// show the login-success frame.
			if (LoginMgr.Instance().IsNewAccount())
				LoginMgr.ShowSuccessFrame = true;
			
			MarsMain.Instance().SendMessage("11", "3", new String[]{"1"});			
			LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest()
	{		
		String session = args[0];
		String verifyCode = args[1];
		String telephoneNumber = args[2];

		JSONObject temp = new JSONObject();
		try
		{
			// regID is always the fixed text "NOREGID".
			String regID = "NOREGID";
			temp.put("cmd", failReply);
			temp.put("session", session);
			temp.put("action", 3);
			temp.put("verifyCode", verifyCode);
			temp.put("telephoneNumber", telephoneNumber);
			temp.put("regID", regID);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return getTransmitData(temp);
	}

	@Override
	public void onHttpError(String ServerName, int errorState)
	{
	}
	
}
