package app.account.api;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;

import org.json.JSONObject;

/**
 * Plain account login; handleResponse calls LoginByHashAccountId after parsing when the status is
 * zero, even when parsing returned early.
 */
public class AccountLoginRequest extends BatchReplyHandler
{
	int                 status = 0;
	String              platformId = null;
	
	// Construct
    public AccountLoginRequest(int cmdCode) 
	{
        super(cmdCode);
    
        failReply = 40;
        successReply = 42;
    }

    @Override
    public void handleResponse() 
	{
        handleReply();
        // Skipped on a non-zero status; on a non-9 platform it runs using whatever IsNewAccount value
        // LoginMgr already holds.
        if (status == 0)
        {
            LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
        }
    }

    public void handleReply()
	{
        try 
		{
			status = Integer.parseInt(reply.getString("status")); 
            // parse reply data
            if (status != 0)
			{
                // As in the one-click request, parsing stops here after
                // ReplyHandler has handled the non-zero status.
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
			// Only keys "0" to "2" are read; unlike the one-click reply, no password or password
			// version is stored.
			LoginMgr.Instance().SetAccountID(reply.getString("0"));
            LoginMgr.Instance().SetPlayerID(reply.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(reply.getString("2"));
			LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
            LoginMgr.Instance().SetSysAccount(reply.getString("0"));  // the account in device
            LoginMgr.Instance().SetSysPlayerID(reply.getString("1")); // the playerId in device
            UjLog.LogInfo("Reply_AccountID : "+LoginMgr.Instance().AccountID()+"");
            UjLog.LogInfo("Reply_PlayerID : "+LoginMgr.Instance().PlayerID()+"");
            UjLog.LogInfo("isNewAccount : "+LoginMgr.Instance().IsNewAccount());
        }
		catch (org.json.JSONException ex)
        {
            status = -1;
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
        String f = args[1];
		JSONObject header = new JSONObject();
        try
		{
            header.put("cmd",failReply);
			header.put("session",session);
            header.put("f",f);
            header.put("regid", "NOREGID");
        }
        catch(org.json.JSONException ex)
        {
            UjLog.LogErr(getClass().getSimpleName() , ex);
        }

		return getTransmitData(header);
	}
}
