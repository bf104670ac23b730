/*
 * Sends a PGS token, with the first argument as the session. On any parsed reply it tells MarsMain
 * "24"/"1" with "0"; failures send nothing.
 */
package mars.action;

import app.reply.BatchReplyHandler;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PgsTokenAction extends BatchReplyHandler
{
	public PgsTokenAction(int inputReplyID)
    {
		super(inputReplyID);
		failReply = 125;
		successReply = 1251;
    }
	
	@Override
	public void handleResponse()
	{
		// The reply body is not inspected, so "0" goes out for every parsed reply.
		MarsMain.Instance().SendMessage("24",
                "1",
                new String[]{"0"});
	}

	@Override
	public String buildRequest() 
	{
		// Both arguments must be present: the first goes into "session" and the second into
		// "PGSToken".
		String argsIP = args[0];
		String argsPGSToken = args[1];

		JSONObject object = new JSONObject();
        try
        {
        	object.put("cmd", failReply);
        	object.put("session", argsIP);
        	object.put("PGSToken", argsPGSToken);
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
