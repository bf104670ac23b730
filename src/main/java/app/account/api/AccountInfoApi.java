package app.account.api;

import app.net.task.BatchReplyHandler;
import app.reply.ReplyHandler;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads account, player and device IDs for a session (cmd 43, reply 45).
 */
public class AccountInfoApi extends BatchReplyHandler
{
    String status = null;
	
	public AccountInfoApi(int hashId)
	{
		super(hashId);
		defaultCode = 43; // API cmd
		expectedReplyCode = 45; // expected API reply code
	}
	
	@Override
	public void onResponse(String callBackID)
	{
	}

	@Override
	public void handleResponse()
	{
		handleAccountInfoReply();
	}
	
	public void handleAccountInfoReply()
	{

		try
		{
			// Status 56 hands the whole reply to ReplyHandler and stores nothing.
			if (Integer.parseInt(status) == 56)
			{
				ReplyHandler.handleReply(replyData);
				return;
			}
			
			// Each value is written twice, once to the current state and once to the Sys copy, so
			// the two stay in step.
			LoginMgr.Instance().SetAccountID(replyData.getString("0"));
			LoginMgr.Instance().SetPlayerID(replyData.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(replyData.getString("2"));
			LoginMgr.Instance().SetDeviceID(replyData.getString("3"));
			LoginMgr.Instance().SetSysAccount(replyData.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(replyData.getString("1"));
			LoginMgr.Instance().SetSysDeviceID(replyData.getString("3"));
			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
			UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
			UjLog.LogInfo("Reply_DeviceID : " + LoginMgr.Instance().DeviceID());
			UjLog.LogInfo("Reply_IsNewAccount : " + LoginMgr.Instance().IsNewAccount());
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest()
	{
		String session = args[0];

		JSONObject temp = new JSONObject();
		try
		{
			temp.put("cmd", defaultCode);
			temp.put("session", session);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return getTransmitData(temp);
	}
	
	@Override
	public void onHttpError(String ServerName, int errorState)
	{
	}
}
