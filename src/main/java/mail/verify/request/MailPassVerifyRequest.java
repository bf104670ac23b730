/*
 * Submits a verification code under command 137 with action 2 and reports the reply's status to
 * MailVerify as a pass result. The request carries the same fields as the bind check and differs
 * only in the command number.
 */
package mail.verify.request;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

// Cmd:137
public class MailPassVerifyRequest extends BatchReplyHandler {
	public MailPassVerifyRequest(int a_sessionId) {
		super(a_sessionId);

		failReply = 137;
		successReply = 1371;
	}

	@Override
	public void handleResponse() {
		try
		{
			int status = Integer.parseInt(this.reply.getString("status"));
			// Status 0 zeroes the stored code expiry before the result is sent. Any other status
			// leaves the expiry unchanged.
			if(status == 0)
			{
				MailVerify.Instance().SetVerifyCodeExpiryTime(0);
			}
			
			MailVerify.Instance().SendRequestPassResult(status);
		}
		catch(JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
	
	@Override
	public String buildRequest()
	{
		// The code is the first argument, so args must not be empty.
		String code = this.args[0];

		JSONObject data = new JSONObject();
		try 
		{
			data.put("cmd", failReply);
			data.put("session", LoginMgr.Instance().GetLoginSession());
			data.put("action",  2);
			data.put("verifyCode", code);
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
