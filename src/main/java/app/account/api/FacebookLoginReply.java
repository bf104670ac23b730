package app.account.api;

import android.net.Uri;

import app.net.status.ReplyStatusHandler;
import app.net.task.BatchReplyHandler;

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
    defaultCode = 132;
    expectedReplyCode = 1321;
  }

  @Override
  public void handleResponse() {
    applyLoginReply();
    if (status == 0) {
      if (UjTools.IsAskUserRuleEnabled()) {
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

  private void applyFacebookProfile(int pt) {
    switch (pt) {
      case 1 -> {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
          FacebookPlatform.Instance().SetFacebookDisplayName(profile.getName());
          FacebookPlatform.Instance().SetSysFacebookDisplayName(profile.getName());
          FacebookPlatform.Instance().SetFacebookUID(profile.c());
          FacebookPlatform.Instance().SetSysFacebookUID(profile.c());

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

      status = Integer.parseInt(replyData.getString("status"));

      if (status != 0) {
        ReplyStatusHandler.handleStatus(replyData);
        return;
      }

      LoginMgr.Instance().SetAccountID(replyData.getString("0"));
      LoginMgr.Instance().SetPlayerID(replyData.getString("1"));
      LoginMgr.Instance().SetIsNewAccount(replyData.getString("2"));

      if (replyData.getString("3") != null && !replyData.getString("3").equals("")) {
        LoginMgr.Instance().SetOnClickPassword(replyData.getString("3"));
      }
      platformId = replyData.getString("platformId");
      LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
      LoginMgr.Instance().SetSysAccount(replyData.getString("0"));
      LoginMgr.Instance().SetSysPlayerID(replyData.getString("1"));

      if (LoginMgr.Instance().IsNewAccount()) {
        LoginMgr.ShowSuccessFrame = false;
      }

      applyFacebookProfile(Integer.parseInt(loginType));


      if (replyData.getString("5") != null) {
        LoginMgr.Instance().SetPasswordVersion(replyData.getString("5"));
        LoginMgr.Instance().SetSysPasswordVersion(replyData.getString("5"));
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
    String accountID = args[0];
    loginType = args[1];
    String pwc = args[2];

    JSONObject data = new JSONObject();
    try {
      data.put("cmd", defaultCode);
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
