/*
 * Unbinds a third-party platform from the logged-in account, following the same steps as
 * BindPlatformApi. buildRequest sends "platform,token" from args[0] and args[1] with the LoginMgr
 * session. On status 0 the handler checks the returned account and player ids and shows a toast.
 * It then wipes the stored login data of the unbound platform, replaces the bind list from key
 * "5", and sends MarsMain "21" with the player and platform id. A non-zero status is passed to
 * ReplyHandler.handleStatus.
 */
package app.account.api;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;
import app.facebook.FacebookPrefs;
import app.ui.AccountDialogManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindPlatformApi extends BatchReplyHandler
{
	public UnbindPlatformApi(int hashId)
	{
		super(hashId);
		failReply = 38; // API cmd
		successReply = 39; // expected API reply code
	}
	
	/**
	 * Resets the cached profile of one platform to empty strings, both live and Sys copies; ids
	 * other than 1, 16, 3 and 6 match no case and leave every cache unchanged.
	 */
	private void clearPlatformLogin(int platformId)
	{
		switch(platformId)
		{
			// Ids 1 and 16 share the FacebookPlatform branch, which also empties FacebookPrefs and
			// calls LogOut.
			case 1:
			case 16:
				FacebookPlatform.SetFacebookDisplayName("");
				FacebookPlatform.SetSysFacebookDisplayName("");
				FacebookPlatform.SetFacebookUID("");
				FacebookPlatform.SetSysFacebookUID("");
				FacebookPlatform.SetFacebookPhotoUri("");
				FacebookPlatform.SetSysFacebookPhotoUri("");
				FacebookPrefs.getInstance().removeAll();
				FacebookPlatform.LogOut();
				break;

			// The GooglePlatform branch clears display name, email, UID, photo URI and account
			// type.
			case 3:
				GooglePlatform.SetGoogleAccountDisplayName("");
				GooglePlatform.SetSysGoogleAccountDisplayName("");
				GooglePlatform.SetGoogleAccountEmail("");
				GooglePlatform.SetSysGoogleAccountEmail("");
				GooglePlatform.SetGoogleAccountUID("");
				GooglePlatform.SetSysGoogleAccountUID("");
				GooglePlatform.SetGoogleAccountPhotoUri("");
				GooglePlatform.SetSysGoogleAccountPhotoUri("");
				GooglePlatform.SetGoogleAccountType("");
				GooglePlatform.SetSysGoogleAccountType("");
				break;

			// The TwitterPlatform branch clears UID, display name and photo URL.
			case 6:
				TwitterPlatform.SetTwitterAccountUID("");
				TwitterPlatform.SetSysTwitterAccountUID("");
				TwitterPlatform.SetTwitterAccountDisplayName("");
				TwitterPlatform.SetSysTwitterAccountDisplayName("");
				TwitterPlatform.SetTwitterAccountPhotoURL("");
				TwitterPlatform.SetSysTwitterAccountPhotoURL("");
				break;
		}
	}
	
	@Override
	public void onResponse(String callBackID)
	{
	}

	@Override
	public void handleResponse()
	{
		handleUnbindReply();
	}
	
	public void handleUnbindReply() {
		try
		{
			int status = Integer.parseInt(reply.getString("status"));
			if (status != 0)
			{
				ReplyHandler.handleStatus(reply);
				return;
			}
			
			// Mismatched ids are only logged; the unbind is still applied locally.
			if (!LoginMgr.Instance().GetAccountID().equals(reply.getString("0")))
				UjLog.LogErr("AccountId not match");
			
			if (!LoginMgr.Instance().GetPlayerID().equals(reply.getString("1")))
				UjLog.LogErr("PlayerId not match");
			
			String tostMsg = UjTools.GetStringResource("UnBindSuccess");
			UjTools.SafeToast(tostMsg);
			int platformId = reply.getInt("2");
			// Local platform data is cleared before key "3" is read, so a missing "3" leaves the
			// platform cleared but the bind list and MarsMain untouched.
			clearPlatformLogin(platformId);
			int needRestart = reply.getInt("3");
			JSONObject bindList;
			// A null or missing "5" gives an empty list; otherwise the value is JSON text parsed
			// into an object.
			if (reply.isNull("5"))
				bindList = new JSONObject();
			else
				bindList = new JSONObject(reply.getString("5"));
			
			LoginMgr.Instance().SetBindPlatformList(bindList);
			LoginMgr.Instance().SetSysBindPlatformList(bindList);
			MarsMain.Instance().SendMessage("1", "21", new String[] {
				LoginMgr.Instance().GetPlayerID(),
				Integer.toString(platformId)
			});
			
			// Posts message 1 to the dialog manager, the same message BindPlatformApi posts after
			// a bind.
			if (LoginMgr.Instance().IsLoginUI())
				AccountDialogManager.getInstance().postMessage(1, null);
			// needRestart from key "3" is only logged.
			UjLog.LogInfo("Platform " + platformId + " Is Bind, need restart? " + needRestart);
		} catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest()
	{
		String platform = args[0];
		String token = args[1];

		JSONObject temp = new JSONObject();
		try {
			temp.put("cmd", failReply);
			temp.put("session", LoginMgr.Instance().GetLoginSession());
			// For example, platform "p" and token "t" send the data "p,t".
			temp.put("data", platform + "," + token);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return getTransmitData(temp);
	}

	@Override
	public void onHttpError(String ServerName, int errorState)
	{
	}

}
