/*
 * Fetches a verification code. buildRequest sends the session from args with action 1 under
 * command 109. On status zero, handleReply stores the reply's verifyCode in TelephoneLoginPlatform
 * and sends message "11","1" with argument "1" to MarsMain.
 */
package app.account.api;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import app.reply.BatchReplyHandler;

import org.json.JSONObject;

public class VerifyCodeRequest extends BatchReplyHandler
{
	
	// Construct
    public VerifyCodeRequest(int cmdCode) 
	{
        super(cmdCode);
    
        failReply = 109;
        successReply = 110;
    }

    @Override
    public void handleResponse() 
	{
        handleReply();
    }

    public void handleReply()
	{
        try 
		{
			int status = Integer.parseInt(reply.getString("status"));
            if (status != 0)
			{
                // A non-zero status returns silently, with no ReplyHandler call and no message.
                return;
            }
			
			String verifyCode = reply.getString("verifyCode");
			TelephoneLoginPlatform.Instance().SetIAmNotARobot(verifyCode);
			// The message is sent only after the code is stored; a missing verifyCode skips both.
			MarsMain.Instance().SendMessage("11", "1", new String[]{"1"});
			
        }
		catch (org.json.JSONException ex)
        {
            UjLog.LogErr(getClass().getSimpleName() , ex);
        }
    }
	
	@Override
	public void onResponse(String response)
	{
		
	}
	
	@Override
	public void onHttpError(String what, int status)
	{
		
	}
	
	@Override
	public String buildRequest()
	{
		String session= args[0];
		JSONObject header = new JSONObject();
        try
		{
            header.put("cmd", failReply);
			header.put("session",session);
            // The action is always 1 for this request.
            header.put("action",1);
        }
        catch(org.json.JSONException ex)
        {
            UjLog.LogErr(getClass().getSimpleName() , ex);
        }

		return getTransmitData(header);
	}
}
