/*
 * Performs one-click login. buildRequest sends the session and f from args with a fixed "NOREGID"
 * under command 69. On status zero and platform 9, handleReply stores reply keys "0" to "3" in
 * LoginMgr as account, player, new-account flag and one-click password, and copies the account and
 * player to the device-side values. Key "4", when present, sets both password versions. Next it
 * logs in by hashed account id, or it first requests the user-rule status when that prompt is
 * enabled.
 */
package app.account.api;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;

import org.json.JSONObject;

public class OneClickLoginRequest extends BatchReplyHandler
{
	int                 status     = 0;
	String              platformId = null;
	
	// Construct
    public OneClickLoginRequest(int cmdCode) 
	{
        super(cmdCode);
    
        // 69 is sent as "cmd", and successReply 42 is the same value AccountLoginRequest uses.
        failReply       = 69;
        successReply = 42;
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
			// The status is kept in a field so that it can still be read after handling.
			status = Integer.parseInt(reply.getString("status"));
            // parse reply data
            if (status != 0)
			{
                ReplyHandler.handleStatus(reply);
                return;
            }
			
			platformId = reply.getString("platformId");
            // 9 is the one-click platform
            if (Integer.parseInt(platformId) != 9)
			{
                UjLog.LogErr("NG... platform is not onclick (platformID = "+platformId+")");
                return;
            }			
			LoginMgr.Instance().SetAccountID(reply.getString("0"));
            LoginMgr.Instance().SetPlayerID(reply.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(reply.getString("2"));
			LoginMgr.Instance().SetOnClickPassword(reply.getString("3"));
			// This stores the service URL in use at the moment the login reply arrives.
			LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
            LoginMgr.Instance().SetSysAccount(reply.getString("0"));  // the account in device
            LoginMgr.Instance().SetSysPlayerID(reply.getString("1")); // the playerId in device
			// The password version key is optional; this step is skipped when the reply does not
			// carry it.
			if(reply.has("4"))
			{
				LoginMgr.Instance().SetPasswordVersion(reply.getString("4"));
				LoginMgr.Instance().SetSysPasswordVersion(reply.getString("4"));
			}
            UjLog.LogInfo("Reply_AccountID : "+LoginMgr.Instance().AccountID()+"");
            UjLog.LogInfo("Reply_PlayerID : "+LoginMgr.Instance().PlayerID()+"");
            UjLog.LogInfo("isNewAccount : "+LoginMgr.Instance().IsNewAccount());

            // ShowSuccessFrame is static, and here it is only ever set to true, never cleared.
            if(LoginMgr.Instance().IsNewAccount() ){  // only when a new account was created
                LoginMgr.ShowSuccessFrame=true;
            }
			UjLog.LogInfo("OneClick Password : ******");
            // With the rule prompt off, login goes ahead at once. Otherwise the rule-status
            // request runs with 9, the one-click platform, instead of logging in here.
            if (UjTools.IsAskUserRuleEnabled() == false )
            {
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
            }
                else
            LoginMgr.Instance().RequestUserRuleStatusInner(9, false, null);
        }
		catch (org.json.JSONException ex)
        {
            // If a later key is missing, the setters that already ran have still changed LoginMgr,
            // so its state may be partly updated.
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
		String session = args[0];
        String f = args[1];
		JSONObject header = new JSONObject();
        try
		{
            header.put("cmd", failReply);
			header.put("session", session);
            header.put("f", f);
            // The registration id is always this fixed text.
            header.put("regid", "NOREGID");
        }
        catch(org.json.JSONException ex)
        {
            UjLog.LogErr(getClass().getSimpleName() , ex);
        }

		return getTransmitData(header);
	}
}
