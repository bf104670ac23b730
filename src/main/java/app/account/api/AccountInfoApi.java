/*
 * Requests account info for a session and, on reply, copies the reply's keys "0" to "3" into
 * LoginMgr as the current account, player, new-account flag and device id, with account, player
 * and device also written to their Sys copies. buildRequest reads the session from args[0] and
 * serializes a JSON object whose cmd is failReply; handleResponse then delegates the reply to
 * handleAccountInfoReply.
 */
package app.account.api;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoApi extends BatchReplyHandler
{
    /**
     * Read only by handleAccountInfoReply; while it stays null the early branch is skipped and the
     * reply fields are stored.
     */
    String status = null;
	
	public AccountInfoApi(int hashId)
	{
		super(hashId);
		failReply = 43; // API cmd
		successReply = 45; // expected API reply code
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
			// When status parses to 56 the whole reply is passed to ReplyHandler.handleReply and
			// nothing is stored; Integer.parseInt throws NumberFormatException, not JSONException,
			// on a non-numeric status.
			if (status != null && Integer.parseInt(status) == 56)
			{
				ReplyHandler.handleReply(reply);
				return;
			}
			
			// Keys "0" and "1" are each written twice, into the live and Sys slots; getString
			// throws JSONException on a missing key, which stops the remaining setters and logs
			// through LogErr.
			LoginMgr.Instance().SetAccountID(reply.getString("0"));
			LoginMgr.Instance().SetPlayerID(reply.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(reply.getString("2"));
			LoginMgr.Instance().SetDeviceID(reply.getString("3"));
			LoginMgr.Instance().SetSysAccount(reply.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(reply.getString("1"));
			LoginMgr.Instance().SetSysDeviceID(reply.getString("3"));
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
			temp.put("cmd", failReply);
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
