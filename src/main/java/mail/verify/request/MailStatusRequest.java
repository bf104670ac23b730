/*
 * Requests the mail binding status under command 122, sending only the session. The whole reply is
 * handed to MailVerify.UpdateStatusData without reading any field here.
 */
package mail.verify.request;

import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

// Cmd:122
public class MailStatusRequest extends BatchReplyHandler {
	public MailStatusRequest(int a_sessionId) {
		super(a_sessionId);

		failReply = 122;
		successReply = 1221;
	}

	@Override
	public void handleResponse()
	{
		// The reply is passed as is, so parsing and missing-field handling belong to
		// UpdateStatusData.
		MailVerify.Instance().UpdateStatusData(reply);
	}
	
	@Override
	public String buildRequest()
	{
		JSONObject data = new JSONObject();
		try
		{
			data.put("cmd", failReply);
			// No arguments are read, so this request works with an empty args array.
			data.put("session", LoginMgr.Instance().GetLoginSession());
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
