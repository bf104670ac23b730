/*
 * Uploads one error-log entry with the login session. Replies, reply failures and HTTP errors are
 * all ignored, so the send is fire-and-forget.
 */
package mars.action;

import app.reply.BatchReplyHandler;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogAction extends BatchReplyHandler
{
	public ErrorLogAction(int inputReplyID)
	{
		super(inputReplyID);
      failReply = 30;
	}

	@Override
	public void handleResponse() {}

	@Override
	public String buildRequest()
	{
		// At least four arguments are needed, in this order: log text, stack trace, type and
		// save-log value.
		String argsLog = args[0];
		String argsStackTrace = args[1];
		String type = args[2];
		String saveLog = args[3];
		
		JSONObject object = new JSONObject();
        try
        {
        	object.put("cmd", failReply);
        	object.put("session", LoginMgr.Instance().GetLoginSession());
        	// type must be a decimal integer string, such as "2", which becomes 2. Integer.valueOf
        	// throws NumberFormatException otherwise, and the JSONException catch does not handle
        	// that.
        	object.put("l2s_type", Integer.valueOf(type));
        	object.put("l2s_log", argsLog);
        	object.put("l2s_stackTrace", argsStackTrace);
        	object.put("l2s_saveLog", saveLog);
        }
        catch (JSONException e)
        {
        	UjLog.LogErr(this.getClass().getSimpleName(),e);
        }
        
        return getTransmitData(object);
	}

	@Override
	public void onResponse(String errorMessage) {}

	@Override
	public void onHttpError(String message, int responseCode){}
}
