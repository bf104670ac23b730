/*
 * Base for requests that fetch user-rule and privacy terms as command 107, identified by game id,
 * company, language and player rather than a login session. A reply updates the agreement
 * singleton and schedules the next automatic check. Both onResponse and onHttpError then resume
 * through continueAfterAgreement. Subclasses call super.handleResponse() first so the fields below
 * are filled.
 */
package requests;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewDefine;

import java.util.Arrays;

import app.data.PrefsDictionary;
import app.reply.BatchReplyHandler;
import app.ui.AccountDialogManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserRuleRequestBase extends BatchReplyHandler {
    /**
     * These four fields hold the latest server terms; subclasses read them after
     * super.handleResponse() has run.
     */
    protected String userRuleUrl = "";
    protected String privacyUrl = "";
    protected Long userRuleTime = Long.valueOf("0");
    protected Long privacyTime = Long.valueOf("0");
    public UserRuleRequestBase(int command) {
        super(command);
        failReply = 107;
        successReply = 108;
    }

    /**
     * Opens the user-center frame when the agreement's pending action asks for it. Any other
     * action logs in through LoginByHashAccountId, passing whether the account is new.
     */
    protected void continueAfterAgreement(){
        switch (UJConfirmAgreement.getInstance().getAction()){
            case ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL:
                AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_USER_CENTER);
                return;
            default:
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
                return;
        }
    }

    @Override
    public void handleResponse() {
        UjLog.LogDebug("OnNetReply, args:" + Arrays.toString(this.args));

        // optString and optLong don't throw: absent keys yield "" and 0, so a reply without terms
        // stores zero times.
        userRuleUrl = reply.optString("uURL");
        privacyUrl = reply.optString("pURL" );
        userRuleTime = reply.optLong("time");
        privacyTime = reply.optLong("ptime");

        UJConfirmAgreement.getInstance().update(userRuleTime.longValue(), privacyTime.longValue(), userRuleUrl, privacyUrl);
        // Stored in seconds, because currentTimeMillis is divided by 1000 first: 5,500 ms plus a
        // constant C gives 5 + C.
        Long delay = System.currentTimeMillis()/1000 + MarsDefine.USER_RULE_AUTO_UPDATE_TIME;
        PrefsDictionary.getInstance().putLong("Mars_UserRule_UpdateTime",  delay);
    }

    @Override
    public String buildRequest() {
        JSONObject jsonData = new JSONObject();
        try {
            UjLog.LogDebug("GetTransmitData");
            jsonData.put("cmd", failReply);
            jsonData.put("session", "");
            jsonData.put("id", UjTools.GetStringResource("gameid"));
            jsonData.put("comp", UjTools.GetSDKCompany());
            jsonData.put("lang", UjTools.GetSDKLanguage());
            jsonData.put("option", UjTools.GetStringResource("AskUserRuleCheckOption"));
            jsonData.put("p", LoginMgr.Instance().GetPlayerID());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        
        return getTransmitData(jsonData);
    }

    @Override
    public void onResponse(String strBack) {
        continueAfterAgreement();
    }

    @Override
    public void onHttpError(String strError, int iCode) {
        UjLog.LogDebug("OnResponseCodeError - ");
        continueAfterAgreement();
    }
}
