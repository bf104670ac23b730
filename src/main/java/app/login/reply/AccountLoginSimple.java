/*
 * Sends a plain account login request. On a zero reply status it stores the returned account ID,
 * player ID, new-account flag and service URL in LoginMgr, then hands off to the hashed-account
 * login. It requires a platformId key in the reply and has no user-rule step.
 */
package app.login.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.reply.ReplyHandler;
import org.json.JSONException;
import org.json.JSONObject;
import app.reply.BatchReplyHandler;

public class AccountLoginSimple extends BatchReplyHandler
{
	String platformId;
	String reserved;
	/**
	 * handleLoginReply sets it from the reply's status, or to -1 on a JSON error, before
	 * handleResponse checks it.
	 */
	int statusCode;
	
	public AccountLoginSimple(int iID) 
	{
		super(iID);
		platformId = null;
		reserved = null;
		failReply = 41;
		successReply = 42;
	}

	public void handleLoginReply()
	{
		try
		{
			statusCode = Integer.parseInt(reply.getString("status"));
			
			if (statusCode != 0)
			{
                // Any non-zero status goes to the shared ReplyHandler.handleStatus, and nothing is
                // stored.
                ReplyHandler.handleStatus(reply);
				return;
			}
			
			LoginMgr.Instance().SetAccountID(reply.getString("0"));
			LoginMgr.Instance().SetPlayerID(reply.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(reply.getString("2"));

			LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());		
			// getString throws when platformId is missing. That lands in the catch and sets the
			// status to -1, even though the IDs above are already stored.
			platformId = reply.getString("platformId");

            LoginMgr.Instance().SetSysAccount(reply.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(reply.getString("1"));

	    	UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
	    	UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
		}
		catch (JSONException ex)
		{
			statusCode = -1;
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}	
	}
	
	@Override
	public String buildRequest()
	{
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", failReply);
            // The session joins args[0], args[1], a fixed 1, NOREGID and args[2] with
            // commas. Example: {"k","3","c"} give "k,3,1,NOREGID,c". cmd is failReply (41).
            json.put("session", args[0]+","+ args[1]+","+ 1 +",NOREGID,"+ args[2]);
		} catch (JSONException ex) {
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
			
		return getTransmitData(json);
	}

	@Override
	public void handleResponse() 
	{
		handleLoginReply();
		if (statusCode != 0)
			return;

        // This is reached only when the plain login reply succeeded.
        LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
	}
	
	@Override
	public void onResponse(String strMessage) 
	{
	}

	@Override
	public void onHttpError(String strMessage, int iStatusCode) 
	{
	}
}
