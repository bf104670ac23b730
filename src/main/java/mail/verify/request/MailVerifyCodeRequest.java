/*
 * Asks the server to issue a verification code under command 137 with action 1. This is the same
 * command as code submission, but with action 1 and no code. On status 0 the reply's expiry,
 * prefix and resend time are stored on MailVerify before the status is reported.
 */
package mail.verify.request;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

// Cmd:137
public class MailVerifyCodeRequest extends BatchReplyHandler {
	public MailVerifyCodeRequest(int a_sessionId) {
		super(a_sessionId);

		failReply = 137;
		successReply = 1371;
	}

	@Override
	public void handleResponse()
	{
		try
		{
			// Starts at 0, so every non-zero status stores an expiry of 0. For example, status 2
			// skips the block and calls SetVerifyCodeExpiryTime(0).
			int resendTime = 0;
			int status = Integer.parseInt(this.reply.getString("status"));
			if(status == 0)
			{
				resendTime = Integer.parseInt(this.reply.getString("verifyCodeExpiryTime"));
				
				String prefix = this.reply.getString("prefix");
				// The prefix is stored both on the instance and in the static cache.
				MailVerify.Instance().SetVerifyPrefix(prefix);
				MailVerify.SetPrefixCache(prefix);
				MailVerify.Instance().SetVerifyCodeResendTime();
			}
			
			// This runs after the success block, so the listener notified next sees the updated
			// expiry.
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
		JSONObject data = new JSONObject();
		try 
		{
			data.put("cmd", failReply);
			data.put("session", LoginMgr.Instance().GetLoginSession());
			data.put("action",  1);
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
