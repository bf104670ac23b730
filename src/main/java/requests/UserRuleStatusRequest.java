package requests;

import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import app.data.PlayerDataStore;

/**
 * After the base class stores the terms, compares their times with the ones this player last
 * accepted. It then either opens the readme panel and reports message "19", or continues straight
 * on.
 */
public class UserRuleStatusRequest extends UserRuleRequestBase {
    public UserRuleStatusRequest(int command) {
        super(command);
    }

    @Override
    public void handleResponse() {
        super.handleResponse();

        Long userRuleAllowTime = Long.valueOf("0");
        Long privacyAllowTime = Long.valueOf("0");
        // Without login info the accepted times stay 0, so any positive server time counts as
        // newer, and the panel opens if it is enabled.
        if(LoginMgr.Instance().HasInfoForLogin()){
            UjLog.LogDebug("AskUserRuleStatusBase , platform : " + UJConfirmAgreement.getInstance().getCode());
            String playerID =  LoginMgr.Instance().GetPlayerID();
            userRuleAllowTime = PlayerDataStore.forPlayer(playerID).getUserRuleTime(Long.valueOf("0"));
            privacyAllowTime = PlayerDataStore.forPlayer(playerID).getPrivacyTime(Long.valueOf("0"));
        }
        boolean userruleEnable = false;
        boolean privacyEnable = false;

        // Only strictly newer times count: a server time of 200 against an accepted 150 enables
        // the panel, while 150 against 150 does not. Privacy follows the same rule.
        if(UjTools.IsAskUserRuleEnabled() && userRuleTime > userRuleAllowTime){
            userruleEnable = true;
        }
        if(UjTools.IsAskPrivacyEnabled() && privacyTime > privacyAllowTime){
            privacyEnable = true;
        }
        if(userruleEnable || privacyEnable)
        {
            //開啟使用者條章面版
            MarsPlatform.OpenReadmePanel(userruleEnable, privacyEnable, userRuleUrl, privacyUrl);
            UjLog.LogInfo("UserRule has been update, OpenReadme.");
            try {
                MarsMain.Instance().SendMessage("1", "19",
                        new String[]{ String.valueOf(userRuleTime), String.valueOf(privacyTime), userRuleUrl, privacyUrl });
            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }
        }else{
            // Nothing is both enabled and newer, so the flow resumes without showing the panel.
            continueAfterAgreement();
        }
    }

}
