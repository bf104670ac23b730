/*
 * Sends a verification code under command 121 with action 2 and reports the reply's status to the
 * MailVerify singleton as a bind result. buildRequest takes the code from the first argument, and
 * handleResponse reads "status" from the reply held by the base class.
 */
package mail.verify.request;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

// Cmd:121
public class MailBindVerifyRequest extends BatchReplyHandler{
	public MailBindVerifyRequest(int a_sessionId) {
		super(a_sessionId);

		failReply = 121;
		successReply = 1211;
	}

	@Override
	public void handleResponse()
	{
		try
		{
			// The status arrives as a string. A non-numeric value throws NumberFormatException,
			// which the JSONException catch below does not handle.
			int status = Integer.parseInt(this.reply.getString("status"));

			MailVerify.Instance().SendRequestBindResult(status);
		}
		catch(JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest()
	{
		// args must hold at least one element, or this throws.
		String code = this.args[0];

		JSONObject data = new JSONObject();
		try
		{
			data.put("cmd", failReply);
			data.put("session", LoginMgr.Instance().GetLoginSession());
			data.put("action", 2);
			data.put("verifyCode", code);
		}
		catch(JSONException e)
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
