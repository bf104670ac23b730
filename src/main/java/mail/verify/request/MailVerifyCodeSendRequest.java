/*
 * Sends a mail address under command 121 with action 1 so the server issues a verification code,
 * then records the reply on MailVerify. Status 0 stores the expiry, prefix and resend time, and
 * status 4 stores the daily and permanent lock flags. The expiry is then set, 0 for any status
 * other than 0, and the status is reported.
 */
package mail.verify.request;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

// Cmd:121
public class MailVerifyCodeSendRequest extends BatchReplyHandler {
	public MailVerifyCodeSendRequest(int a_sessionId) {
		super(a_sessionId);

		failReply = 121;
		successReply = 1211;
	}

	@Override
	public void handleResponse()
	{
		try
		{
			int resendTime = 0;
			int status = Integer.parseInt(this.reply.getString("status"));
			// Only statuses 0 and 4 read extra fields; any other status goes straight to the
			// expiry reset and result report.
			if(status == 0)
			{
				resendTime = Integer.parseInt(this.reply.getString("verifyCodeExpiryTime"));

				String prefix = this.reply.getString("prefix");
				MailVerify.Instance().SetVerifyPrefix(prefix);
				MailVerify.SetPrefixCache(prefix);
				MailVerify.Instance().SetVerifyCodeResendTime();
			}
			else if(status == 4)
			{
				// Both lock flags arrive as strings and are passed on as ints. A missing key
				// throws JSONException here, which skips the expiry update and the result report.
				int isDailyLock = Integer.parseInt(this.reply.getString("dailyLock"));
				int isAccountLock = Integer.parseInt(this.reply.getString("lockForever"));
				MailVerify.Instance().SetDailyLockStatus(isDailyLock);
				MailVerify.Instance().SetAccountVerifyLockStatus(isAccountLock);
			}

			MailVerify.Instance().SetVerifyCodeExpiryTime(resendTime);
			MailVerify.Instance().SendRequestVerifyCodeResult(status);
		}
		catch(JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest()
	{
		// The mail address is the first argument, so args must not be empty.
		String mail = this.args[0];

		JSONObject data = new JSONObject();
		try 
		{
			data.put("cmd", failReply);
			data.put("session", LoginMgr.Instance().GetLoginSession());
			data.put("action",  1);
			data.put("mail", mail);
			data.put("language_code", UjTools.GetSDKLanguage());
		} catch (JSONException e) 
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

		return this.getTransmitData(data);
	}

	@Override
	public void onResponse(String msg) {
	}
	
	@Override
	public void onHttpError(String msg, int status) {
	}
}
