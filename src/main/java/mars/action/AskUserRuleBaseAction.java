/*
 * Shared base for requests that fetch the user-rule and privacy URLs and their timestamps.
 * handleResponse stores the four reply values in protected fields, pushes them to
 * UJConfirmAgreement and records the next refresh time in preferences. Subclasses call it first
 * and then read those fields. On a reply failure or HTTP error the flow continues through
 * openAgreementOrLogin, so a failed request still leads to the next screen or to login.
 */
package mars.action;

import app.data.PrefsDictionary;
import app.ui.AccountDialogManager;
import app.reply.BatchReplyHandler;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewDefine;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskUserRuleBaseAction extends BatchReplyHandler
{
	protected String userRuleUrl = "";
	protected String privacyUrl = "";
	protected Long userRuleTime = 0L;
	protected Long privacyTime = 0L;
	public AskUserRuleBaseAction(int inputReplyID)
	{
		super(inputReplyID);
		failReply = 107;
		successReply = 108;
	}

	protected void openAgreementOrLogin()
  {
    // The agreement's pending action picks the next step. Only
    // ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL shows a frame; every other action starts
    // LoginByFIDO2 with the new-account flag.
    switch (UJConfirmAgreement.getInstance().getAction())
    {
      case ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL:
      {
        AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_USER_CENTER);
        break;
      }
      default:
        LoginMgr.Instance().LoginByFIDO2(LoginMgr.Instance().IsNewAccount());
        break;
    }
  }

	@Override
	public void handleResponse()
	{
		UjLog.LogDebug("OnNetReply, args:" + Arrays.toString(args));
		
	    // optString and optLong turn missing keys into "" and 0, so a sparse reply still updates
	    // the agreement instead of failing.
	    userRuleUrl = reply.optString("uURL");
		privacyUrl = reply.optString("pURL");		
		userRuleTime = reply.optLong("time");
		privacyTime = reply.optLong("ptime");

    UJConfirmAgreement.getInstance().update(userRuleTime, privacyTime, userRuleUrl, privacyUrl);

    // The next refresh time is stored in seconds: a clock of 5,000,000 ms gives 5,000 plus
    // USER_RULE_AUTO_UPDATE_TIME.
    Long updateTime = System.currentTimeMillis() / 1000L + MarsDefine.USER_RULE_AUTO_UPDATE_TIME;
    PrefsDictionary.getInstance().putLong("Mars_UserRule_UpdateTime", updateTime);
  }

	@Override
	public String buildRequest()
	{
		JSONObject object = new JSONObject();
		try
		{
			UjLog.LogDebug("GetTransmitData");
      object.put("cmd", failReply);
			// The session is sent empty, and the player ID goes in "p" instead.
			object.put("session", "");
			object.put("id", UjTools.GetStringResource("gameid")); //gamePlatform id
			object.put("comp", UjTools.GetSDKCompany()); //game company
			object.put("lang", UjTools.GetSDKLanguage()); //language code
			object.put("option", UjTools.GetStringResource("AskUserRuleCheckOption"));
			object.put("p", LoginMgr.Instance().GetPlayerID());

		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

		return getTransmitData(object);
	}

  @Override
  public void onResponse(String errorMessage)
  {
    openAgreementOrLogin();
  }

	@Override
    public void onHttpError(String message, int responseCode)
    {
		UjLog.LogDebug("OnResponseCodeError - ");
        openAgreementOrLogin();
    }
}
