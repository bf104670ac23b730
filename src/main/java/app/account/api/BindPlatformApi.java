/*
 * Binds a third-party platform to the logged-in account. buildRequest packs platform, token,
 * display name and picture URI from args[0..3] into one comma-joined "data" string sent with the
 * stored login session. On a zero status, handleBindReply checks the returned account and player
 * ids against LoginMgr and shows a toast. It then replaces the bound-platform list with the one
 * from key "5", notifies MarsMain with the player id and platform id, and posts message 1 to the
 * account dialog when the login UI is up.
 */
package app.account.api;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;
import app.ui.AccountDialogManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPlatformApi extends BatchReplyHandler
{
	public BindPlatformApi(int hashId)
	{
		super(hashId);
		failReply = 36; // API cmd
		successReply = 37; // expected API reply code
	}
	
	/**
	 * Empty hook, called with the bound platform id after the toast.
	 */
	private void onBindPlatform(int platformId)
	{
	}
	
	@Override
	public void onResponse(String callBackID)
	{
	}

	@Override
	public void handleResponse()
	{
		handleBindReply();
	}
	
	public void handleBindReply()
	{
		try
		{
			int status = Integer.parseInt(reply.getString("status"));
			if (status != 0)
			{
				ReplyHandler.handleStatus(reply);
				return;
			}
			
			// A mismatch is only logged; processing continues and the reply's bind list is still
			// stored.
			if (!LoginMgr.Instance().GetAccountID().equals(reply.getString("0")))
				UjLog.LogErr("AccountId not match");
			
			if (!LoginMgr.Instance().GetPlayerID().equals(reply.getString("1")))
				UjLog.LogErr("PlayerId not match");
			
			String tostMsg = UjTools.GetStringResource("BindSuccess");
			UjTools.SafeToast(tostMsg);
			int platformId = reply.getInt("2");
			int needRestart = reply.getInt("3");

			onBindPlatform(platformId);

			JSONObject bindList;
			// A null or missing "5" yields an empty list, so the stored list is emptied; otherwise
			// "5" holds the list as JSON text that is parsed here.
			if (reply.isNull("5"))
				bindList = new JSONObject();
			else
				bindList = new JSONObject(reply.getString("5"));
			
			LoginMgr.Instance().SetBindPlatformList(bindList);
			LoginMgr.Instance().SetSysBindPlatformList(bindList);
			MarsMain.Instance().SendMessage("1", "4", new String[] {
				LoginMgr.Instance().GetPlayerID(),
				Integer.toString(platformId)
			});
			
			if (LoginMgr.Instance().IsLoginUI())
				AccountDialogManager.getInstance().postMessage(1, null);
				
			// needRestart from key "3" is only logged, not acted on.
			UjLog.LogInfo("Platform " + platformId + " Is Bind, need restart? " + needRestart);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest()
	{
		String platform = args[0];
		String token = args[1];
		String displayName = args[2];
		String pictureUri = args[3];

		JSONObject temp = new JSONObject();
		try
		{
			temp.put("cmd", failReply);
			temp.put("session", LoginMgr.Instance().GetLoginSession());
			// The four values are joined with commas, e.g. "p,tok,Name,uri".
			temp.put("data", platform + "," + token + "," + displayName + "," + pictureUri);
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
