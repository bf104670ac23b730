/*
 * Fetches a session key for the current login session and hands it to DSSManager when the reply
 * status is 0. For other statuses and for every failure, SetSessionKey is not called.
 */
package mars.action;

import app.reply.BatchReplyHandler;
import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionKeyAction extends BatchReplyHandler
{
	public SessionKeyAction(int inputReplyID)
    {
		super(inputReplyID);
		failReply = 94;
		successReply = 95;
    }

	@Override
	public void handleResponse()
	{
		try
		{
			int status = Integer.parseInt(reply.getString("status"));
        	// Any nonzero status returns before "sessionKey" is read, so that key may be absent on
        	// failure.
        	if(status != 0)
        		return;

        	// If the status is 0 but "sessionKey" is missing, getString throws and the error is
        	// only logged.
        	String sessionKey = reply.getString("sessionKey");
        	DSSManager.Instance().SetSessionKey(sessionKey);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(),e);
		}
	}

	@Override
	public String buildRequest()
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put("cmd", failReply);
			object.put("session", LoginMgr.Instance().GetLoginSession());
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
