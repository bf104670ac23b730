/*
 * Sends the client-setting request for a session ID with the SDK language, then notifies MarsMain.
 * It sends "22" after every parsed reply, and also "31" when the call came from InitSDK or the
 * reply sets isInit to "1". Failures are reported only for InitSDK calls.
 */
package mars.action;

import app.reply.BatchReplyHandler;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSettingAction extends BatchReplyHandler
{
	/**
	 * Holds the optional second argument. It stays null when that argument is absent, and
	 * Objects.equals treats null as not InitSDK.
	 */
	String source;

    public ClientSettingAction(int inputReplyID)
    {
		super(inputReplyID);
		failReply = 11;
		successReply = 12;
    }
    
	@Override
	public void handleResponse()
	{
		MarsMain.Instance().SendMessage("1", "22", new String[0]);

		try
		{
			// The check short-circuits, so for InitSDK "isInit" is never read. For other sources a
			// missing key throws JSONException, which is logged after "22" has already been sent.
			if (Objects.equals(source, "InitSDK") || reply.getString("isInit").equals("1"))
			{
				MarsMain.Instance().SendMessage("1", "31", new String[0]);
			}
		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(),e);
		}
	}

	@Override
	public String buildRequest()
	{
		// Sets the shared status flag to 1 each time a request is built.
		MarsDefine.CLIENT_SETTING_STATUS = 1;
		String ID = args[0];
		
		if (args.length >= 2)
			source = args[1];

		JSONObject object = new JSONObject();
		try
		{
			object.put("cmd", failReply);
			object.put("session", ID);
			object.put("language_code", UjTools.GetSDKLanguage());
		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(),e);
		}

		return getTransmitData(object);
	}

	@Override
	public void onResponse(String errorMessage)
	{
		// Failure is reported as "32" only for InitSDK: -100 for a network error, the HTTP code
		// for a response error. A failed connect never reaches buildRequest, so source is read
		// from the args here.
		if (args.length >= 2)
			source = args[1];
		if (Objects.equals(source, "InitSDK"))
		{
			MarsMain.Instance().SendMessage("1",
					"32",
					new String[]{ "-100" });
		}
	}

	@Override
	public void onHttpError(String message, int responseCode)
	{
		// Unlike onResponse, this does not reread source from args, so it depends on buildRequest
		// having run. For example, a response code of 500 is sent as "500".
		if (Objects.equals(source, "InitSDK"))
		{
			MarsMain.Instance().SendMessage("1",
					"32",
					new String[]{ Integer.toString(responseCode) });
		}
	}
}
