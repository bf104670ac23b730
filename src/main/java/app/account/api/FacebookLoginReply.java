/*
 * Sends a Facebook login request and handles the success reply. It writes the returned account and
 * player ids, the new-account flag, an optional one-click password and the password version into
 * LoginMgr. It then hands over to the user-rule prompt or to LoginByHashAccountId. buildRequest
 * has to run before the reply is handled, because it stores the login type that applyLoginReply
 * parses to decide whether to copy the Facebook profile. The request carries failReply, 132, as
 * its cmd.
 */
package app.account.api;

import android.net.Uri;

import app.reply.ReplyHandler;
import app.reply.BatchReplyHandler;

import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginReply extends BatchReplyHandler {

  public FacebookLoginReply(int id) {
    super(id);
    failReply = 132;
    successReply = 1321;
  }

  @Override
  public void handleResponse() {
    applyLoginReply();
    // status starts at -1; a reply without a status key leaves it there, so neither the consent
    // prompt nor the hashed login starts.
    if (status == 0) {
      if (UjTools.IsAskUserRuleEnabled()) {
        // Inside the login UI the consent content is requested with the numeric login type.
        // Elsewhere the flow goes straight to hashed-id login, the same as when the rule check is
        // disabled.
        if (LoginMgr.Instance().IsLoginUI()) {
          // 顯示 使用者條款/隱私權 同意內容
          LoginMgr.Instance().RequestUserRuleStatusInner(Integer.valueOf(loginType), true, null);
        } else {
          LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
        }
      } else {
        LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
      }
    }
  }

  /**
   * Only login type 1 copies the Facebook profile. A null current profile skips the whole copy,
   * and a null picture URI skips only the photo setters.
   */
  private void applyFacebookProfile(int pt) {
    switch (pt) {
      case 1 -> {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
          FacebookPlatform.Instance().SetFacebookDisplayName(profile.getName());
          FacebookPlatform.Instance().SetSysFacebookDisplayName(profile.getName());
          FacebookPlatform.Instance().SetFacebookUID(profile.getId());
          FacebookPlatform.Instance().SetSysFacebookUID(profile.getId());

          Uri imguri = profile.getProfilePictureUri(960, 960);
          if (imguri != null) {
            FacebookPlatform.Instance().SetFacebookPhotoUri(imguri.toString());
            FacebookPlatform.Instance().SetSysFacebookPhotoUri(imguri.toString());
          }
        }
      }
    }
  }

  public void applyLoginReply() {

    try {

      status = Integer.parseInt(reply.getString("status"));

      if (status != 0) {
        ReplyHandler.handleStatus(reply);
        return;
      }

      LoginMgr.Instance().SetAccountID(reply.getString("0"));
      LoginMgr.Instance().SetPlayerID(reply.getString("1"));
      LoginMgr.Instance().SetIsNewAccount(reply.getString("2"));

      // Key 3 must exist and be non-empty before SetOnClickPassword is called.
      if (reply.optString("3", null) != null && !reply.getString("3").equals("")) {
        LoginMgr.Instance().SetOnClickPassword(reply.getString("3"));
      }
      platformId = reply.optString("platformId", null);
      LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
      LoginMgr.Instance().SetSysAccount(reply.getString("0"));
      LoginMgr.Instance().SetSysPlayerID(reply.getString("1"));

      // HashedAccountLoginReply shows frame 110 only while ShowSuccessFrame is true, so this
      // suppresses it for a new account.
      if (LoginMgr.Instance().IsNewAccount()) {
        LoginMgr.ShowSuccessFrame = false;
      }

      applyFacebookProfile(Integer.parseInt(loginType));


      // Uses has, so a present key 5 sets both password versions, and an absent key calls neither
      // setter.
      if (reply.has("5")) {
        LoginMgr.Instance().SetPasswordVersion(reply.getString("5"));
        LoginMgr.Instance().SetSysPasswordVersion(reply.getString("5"));
      }

      UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
      UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
      UjLog.LogInfo("OneClick Password : ****");
      UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());

    } catch (JSONException e) {
      UjLog.LogErr(this.getClass().getSimpleName(), e);
    }

  }

  @Override
  public String buildRequest() {
    // For arguments A1, 1 and p the session string becomes A1,1,1,NOREGID,p.
    String accountID = args[0];
    loginType = args[1];
    String pwc = args[2];

    JSONObject data = new JSONObject();
    try {
      data.put("cmd", failReply);
      StringBuilder strBuffer = new StringBuilder();
      strBuffer.append(accountID);
      strBuffer.append(",");
      strBuffer.append(loginType);
      strBuffer.append(",1,");
      strBuffer.append("NOREGID,");
      strBuffer.append(pwc);
      data.put("session", strBuffer.toString());
    } catch (JSONException e) {
      UjLog.LogErr(this.getClass().getSimpleName(), e);
    }
    return getTransmitData(data);
  }

  @Override
  public void onHttpError(String data, int type) {
  }

  @Override
  public void onResponse(String data) {
  }

  String platformId = null;
  private String loginType;

  private int status = -1;

}
