/*
 * Decides, after the rule-status reply, whether the readme panel must be shown. It compares the
 * server timestamps, stored by the base handleResponse, with those saved for the logged-in player.
 * The panel opens only for enabled documents whose server time is newer; otherwise the flow
 * continues to the agreement or login step.
 */
package mars.action;

import app.data.PlayerDataStore;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

public class AskUserRuleStatusAction extends AskUserRuleBaseAction
{
	public AskUserRuleStatusAction(int inputReplyID)
	{
		super(inputReplyID);
	}

  // //////////////////////////////////////////////////////////
  // REQUEST - RESPONSE
  @Override
  public void handleResponse()
  {
    super.handleResponse();

    // Zero stands in when no login info exists, so any positive server time then counts as newer.
    Long localUserRuleTime = 0L;
    Long localPrivacyTime = 0L;
    // 有登入時才考慮之前使用者紀錄的時間
    if (LoginMgr.Instance().HasInfoForLogin())
    {
      UjLog.LogDebug("AskUserRuleStatusBase , platform : " + UJConfirmAgreement.getInstance().getCode());
      String userID = LoginMgr.Instance().GetPlayerID();
      localUserRuleTime = PlayerDataStore.forPlayer(userID).getUserRuleTime(0L);
      localPrivacyTime = PlayerDataStore.forPlayer(userID).getPrivacyTime(0L);
    }
    // 是否要在意localUserRuleTime及localPrivacyTime 用option控制
    boolean showUserRule = UjTools.IsAskUserRuleEnabled() && userRuleTime > localUserRuleTime;
    boolean showPrivacy = UjTools.IsAskPrivacyEnabled() && privacyTime > localPrivacyTime;
    // The comparisons are strict, so equal times such as 100 and 100 show nothing. Either document
    // alone is enough to open the panel.
    if (showUserRule || showPrivacy)
    {
      MarsPlatform.OpenReadmePanel(showUserRule, showPrivacy, userRuleUrl, privacyUrl);
      UjLog.LogInfo("UserRule has been update, OpenReadme.");

      try
      {
        // Also sends MarsMain the two times and two URLs as strings, in that order. A failure here
        // is only logged and does not undo the panel call.
        MarsMain.Instance().SendMessage("1",
            "19",
            new String[] { String.valueOf(userRuleTime), String.valueOf(privacyTime), userRuleUrl, privacyUrl });
      }
      catch (Exception ex)
      {
        UjLog.printStackTrace(ex);
      }
    }
    else
    {
      openAgreementOrLogin();
    }
  }
}
