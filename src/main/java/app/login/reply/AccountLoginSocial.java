/*
 * Sends a social login request built from a session key, a login type and a connect ID, and reads
 * the JSON reply into LoginMgr. buildRequest stores loginType, which handleLoginReply parses as an
 * integer, so it must run first. A zero status saves the account and player IDs, the new-account
 * flag, an optional one-click password and the password version, and for login types 1 and 16 it
 * copies the current Facebook profile. handleResponse then sets the login state to REQUEST_ACCOUNT
 * and either asks for user-rule status or moves on to the hashed-account login.
 */
package app.login.reply;

import android.net.Uri;

import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;

import app.reply.ReplyHandler;
import org.json.JSONException;
import org.json.JSONObject;
import app.reply.BatchReplyHandler;

public class AccountLoginSocial extends BatchReplyHandler
{
	private int statusCode;
    private String loginType;
    String platformId;

    public AccountLoginSocial(int iID) 
	{
        super(iID);
        platformId = null;
        statusCode = -1;
        failReply = 72;
        successReply = 42;
    }

    private void applyFacebookProfile(int typeId) {
        // Types 1 and 16 both read the Facebook SDK's current profile. Any other type, or no
        // profile, leaves FacebookPlatform unchanged. The picture URI is requested at 960 by 960
        // and stored only when it is not null.
        if (typeId != 1 && typeId != 16) return;

        Profile token = Profile.getCurrentProfile();
        if (token == null) return;

        FacebookPlatform.Instance().SetFacebookDisplayName(token.getName());
        FacebookPlatform.Instance().SetSysFacebookDisplayName(token.getName());
        FacebookPlatform.Instance().SetFacebookUID(token.getId());
        FacebookPlatform.Instance().SetSysFacebookUID(token.getId());
        Uri photoUri = token.getProfilePictureUri(960, 960);
        if (photoUri != null) {
            FacebookPlatform.Instance().SetFacebookPhotoUri(photoUri.toString());
            FacebookPlatform.Instance().SetSysFacebookPhotoUri(photoUri.toString());
        }
    }

    public void handleLoginReply()
	{
		try
		{
			statusCode = Integer.parseInt(reply.getString("status"));

			if (statusCode != 0)
			{
                ReplyHandler.handleStatus(reply);
				return;
			}

			LoginMgr.Instance().SetAccountID(reply.getString("0"));
			LoginMgr.Instance().SetPlayerID(reply.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(reply.getString("2"));
			// optString with a null default detects a missing key, and the empty check keeps a
			// blank value from being stored as the one-click password.
			if(reply.optString("3", null) != null){
				if(!reply.getString("3").equals(""))
					LoginMgr.Instance().SetOnClickPassword(reply.getString("3"));
			}
			
			// optString lets a missing platformId leave the field null instead of failing the
			// parse.
			platformId = reply.optString("platformId", null);
			
			LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());

            LoginMgr.Instance().SetSysAccount(reply.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(reply.getString("1"));

            if (LoginMgr.Instance().IsNewAccount()) LoginMgr.ShowSuccessFrame = false;

            applyFacebookProfile(Integer.parseInt(loginType));
            if (reply.optString("5", null) != null) {
                LoginMgr.Instance().SetPasswordVersion(reply.getString("5"));
                LoginMgr.Instance().SetSysPasswordVersion(reply.getString("5"));
            }
			
	    	UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
	    	UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
	    	UjLog.LogInfo("OneClick Password received");
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
		}
		catch (JSONException ex)
		{
			// A JSON error after a zero status resets it here, so handleResponse does not continue
			// with a partly stored reply.
			statusCode = -1;
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}	
	}
	
	@Override
	public String buildRequest()
	{
		// params: session key, login type, connect id
		loginType = args[1];
		String regConnectID = args[2];

		JSONObject json = new JSONObject();
		try {
			json.put("cmd", failReply);
            json.put("session", args[0]+","+ loginType +",1,NOREGID,"+ regConnectID);
        } catch (JSONException ex) {
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
			
		return getTransmitData(json);
	}

	@Override
	public void handleResponse() 
	{
		handleLoginReply();

		if(statusCode == 0)
        {
            // The state is set before either branch, so it holds whether the user-rule request or
            // the hashed login follows.
            LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.REQUEST_ACCOUNT;
            boolean askUserRuleStatus = false;
            askUserRuleStatus = UjTools.IsAskUserRuleEnabled();
            if(askUserRuleStatus && LoginMgr.Instance().IsLoginUI())
            {
                LoginMgr.Instance().RequestUserRuleStatusInner(Integer.valueOf(loginType), true, null);
            }
            else
            {
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
            }
		}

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
