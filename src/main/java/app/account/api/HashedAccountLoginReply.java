/*
 * Sends the second-step login built from hashed account data. On reply it installs the access
 * token, login session and pass key in LoginMgr, then finishes the login flow. buildRequest
 * captures the device, account and player ids and the password version into fields that
 * applyHashedLoginReply writes back into LoginMgr, so it must run first. After the reply is
 * applied, the code shows the new-account frame, runs the pending after-login action through
 * dispatchAfterLoginAction, or reports the credentials to MarsMain. The failure branches and the
 * onResponse and onHttpError callbacks reset the pending after-login action to ACTION_NONE.
 */
package app.account.api;

import app.account.AccountManager;
import app.character.CharacterInfoMgr;
import app.data.PrefsDictionary;
import app.reply.BatchReplyHandler;
import app.ui.AccountDialogManager;

import billing.google.iap.GoogleIapManager;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import org.json.JSONException;
import org.json.JSONObject;

import requests.VerifyDelayThread;

public class HashedAccountLoginReply extends BatchReplyHandler {

  public HashedAccountLoginReply(int id) {
    super(id);
    failReply = 44;
    successReply = 47;
  }

  /**
   * These are set by buildRequest and read back in applyHashedLoginReply; they stay null until
   * buildRequest runs.
   */
  String deviceId;
  String accountId;
  String playerId;
  String passwordVersion;
  String verifyCode = null;
  String accessToken = null;
  String loginSession = null;
  String passKey = null;

  /**
   * 執行登入完後要自動執行的動作
   */
  public static void dispatchAfterLoginAction() {
    // Runs the action stored in LoginMgr. Arrow cases do not fall through, so exactly one branch
    // runs per call, and any action not listed lands in default.
    switch (LoginMgr.Instance().GetActionAfterLogin()) {
      case ACTION_BINDFACEBOOK -> { // 綁定FB
        LoginMgr.Instance().BindByFacebook();
      }
      case ACTION_UNBINDFACEBOOK -> { // 解除綁定FB
        LoginMgr.Instance().UnBindFacebook();
      }
      case ACTION_BINDGOOGLE -> { // 綁定GOOGLE
        LoginMgr.Instance().BindByGooglePlay();
      }
      case ACTION_UNBINDGOOGLE -> { // 解除綁定GOOGLE
        LoginMgr.Instance().UnBindGooglePlay();
      }
      case ACTION_VERIFY_EMAIL -> { // 信箱驗證
        // The three verify actions are handed to a VerifyDelayThread with a delay value of 100
        // instead of running inline.
        VerifyDelayThread thread =
            new VerifyDelayThread(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL, 100L); // 設置延遲要飛的事件
        thread.start();
      }
      case ACTION_VERTIFY_MOBILE -> { // 驗證手機
        VerifyDelayThread thread =
            new VerifyDelayThread(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE, 100L); // 設置延遲要飛的事件
        thread.start();
      }
      case ACTION_MOJOY_VERIFY_EMAIL -> {
        VerifyDelayThread thread =
            new VerifyDelayThread(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL, 100L); // 設置延遲要飛的事件
        thread.start();
      }
      case ACTION_MODIFY_MOBILEMAIL_PASSWORD -> { // 變更行動/信箱密碼
        AccountDialogManager.getInstance().showFrame(105);
      }
      case ACTION_MODIFY_QUICKACCOUNT_PASSWORD -> { // 變更一鍵密碼
        AccountDialogManager.getInstance()
            .showFrameWithData(119,
                new Object[] {LoginMgr.Instance().GetOneClickPassword()});
      }
      // Shows a success toast and a confirm dialog, then opens user center frame 111 right away
      // without waiting for the dialog. The positive button opens frame 105. Any other button
      // reports the stored token, session and pass key to MarsMain and posts message 0.
      case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD -> { // 尋問是否變更行動/信箱密碼
        UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
        UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
          @Override
          public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
            switch (buttonType) {
              case Positive -> {
                // doOk ... 前往變更密碼
                AccountDialogManager.getInstance()
                    .showFrame(105);
              }
              default -> {
                // doCancel / 回登入結果
                MarsMain.Instance().SendMessage("1",
                    "1",
                    new String[] {LoginMgr.Instance().GetAccessToken(),
                        LoginMgr.Instance().GetLoginSession(),
                        LoginMgr.Instance().GetPassKey()});
                AccountDialogManager.getInstance()
                    .postMessage(0, null);
              }
            }
          }
        };

        String ok = UjTools.GetStringResource("mailkmodifiypasswordnow");
        UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", ok, event).show();

        // 進入 user center 頁面
        AccountDialogManager.getInstance().showFrameOnUiThread(
            111, false, true, false, null);
      }
      case ACTION_OPEN_USER_CENTER_PANEL -> {
        // 進入 user center 頁面
        AccountDialogManager.getInstance().showFrameOnUiThread(111,
            false, true, false, null);
      }
      case ACTION_OPEN_CUSTOM_SERVICE ->
      // 開啟客服網頁
        {
          // The service page uses CharacterInfoMgr's name, key and URL only when service is
          // enabled and the URL is non-empty. Otherwise it opens with the last login platform's
          // display name and an empty key and URL.
          if (CharacterInfoMgr.getInstance().isServiceEnabled()
              && !CharacterInfoMgr.getInstance().getServiceUrl().equals("")) {
            String gameName = CharacterInfoMgr.getInstance().getServiceName();
            String playerId = CharacterInfoMgr.getInstance().getServiceKey();
            String serviceUrl = CharacterInfoMgr.getInstance().getServiceUrl();
            PribevanPlatform.StartUJWeb(gameName, playerId, "5", serviceUrl);
          } else {
            String gameName = LoginMgr.Instance()
                .getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
            PribevanPlatform.StartUJWeb(gameName, "", "5", "");
          }
        }
      case ACTION_OPEN_NEWS -> {
        // An empty NEWS_URL falls back to StartUJWeb with code 2, and a set URL opens directly
        // with the title of user-center item 2. FAQ below follows the same pattern with code 8 and
        // item 5.
        if (MarsDefine.NEWS_URL.equals("")) {
          String gameName = LoginMgr.Instance()
              .getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
          PribevanPlatform.StartUJWeb(gameName, "", "2", "");
        } else {
          MarsPlatform.OpenURL(MarsDefine.NEWS_URL, true,
              new SingleUserCenterItem(2).getMenuTitle());
        }
      }
      case ACTION_OPEN_FAQ -> {
        if (MarsDefine.FAQ_URL.equals("")) {
          String gameName = LoginMgr.Instance()
              .getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
          PribevanPlatform.StartUJWeb(gameName, "", "8", "");
        } else {
          MarsPlatform.OpenURL(MarsDefine.FAQ_URL, true,
              new SingleUserCenterItem(5).getMenuTitle());
        }
      }
      case ACTION_BINDDMM -> { // 綁定DMM
        LoginMgr.Instance().BindBySNS(22, 0, new String[0]);
      }
      case ACTION_UNBINDDMM -> { // 解除綁定DMM
        LoginMgr.Instance().UnBindSNS(22, null);
      }

      case ACTION_BINDAPPLE -> { // 綁定APPLE
        LoginMgr.Instance().BindByApple();
      }
      case ACTION_UNBINDAPPLE -> { // 解除綁定APPLE
        LoginMgr.Instance().UnBindApple();
      }
      case ACTION_BINDTWITTER -> { // 綁定TWITTER
        LoginMgr.Instance().BindByTwitter();
      }
      case ACTION_UNBINDTWITTER -> { // 解除綁定TWITTER
        LoginMgr.Instance().UnBindTwitter();
      }
      case ACTION_RESETACCOUNT -> { // 刪除/恢復帳號
        // The delete dialog appears only when no reset is pending and the account is not marked
        // deleted; otherwise the restore dialog is shown. When called from applyHashedLoginReply,
        // the waiting-to-reset flag is still set here, because that method clears it only after
        // dispatching.
        if (!LoginMgr.Instance().IsWaitingToReset() && LoginMgr.Instance().GetAccountIsDelete() == false) {
          AccountDialogManager.getInstance().showDeleteAccountDialog();
        } else {
          AccountDialogManager.getInstance().showRestoreAccountDialog();
        }
      }
      default -> {
        // do none
      }
    } // switch
    // Reset after every branch, including default, so a later call does not dispatch the same
    // stored action again.
    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
  }

  public void applyHashedLoginReply() {
    try {
      // getString throws JSONException when a key is missing, so a reply lacking key 0, 1 or 2
      // goes to the catch, which logs and clears the pending action.
      accessToken = reply.getString("0");
      loginSession = reply.getString("1");
      passKey = reply.getString("2");

      if (accessToken != null && loginSession != null && passKey != null) {
        //set account AccessToken and LoginSession
        LoginMgr.Instance().SetAccessToken(accessToken);
        LoginMgr.Instance().SetLoginSession(loginSession);
        LoginMgr.Instance().SetPassKey(passKey);

        UjLog.LogInfo(" Login by Hashed Acount Success, Token : ****");
        UjLog.LogInfo(" Login by Hashed Acount Success, Session : ****");
        UjLog.LogInfo(" Login by Hashed Acount Success, PassKey : ****");

        // Key 3 holds the bound-platform list as a JSON string. Without it an empty object is
        // stored, and text that is not a JSON object throws into the catch.
        JSONObject platformInfo = null;
        if (!reply.has("3")) {
          platformInfo = new JSONObject();
        } else {
          platformInfo = new JSONObject(reply.getString("3"));
        }

        // These values come from buildRequest's arguments, not from the reply.
        LoginMgr.Instance().SetPlayerID(playerId);
        LoginMgr.Instance().SetAccountID(accountId);
        LoginMgr.Instance().SetDeviceID(deviceId);
        LoginMgr.Instance().SetPasswordVersion(passwordVersion);
        LoginMgr.Instance().SetBindPlatformList(platformInfo);
        LoginMgr.Instance().SetSysBindPlatformList(platformInfo);

        // -1 marks key 6 as absent, so SetIsNewAccount is called only when the server sends key 6
        // with another value.
        String is_new = reply.optString("6", "-1");
        if (!is_new.equals("-1")) {
          LoginMgr.Instance().SetIsNewAccount(is_new);
        }

        if (reply.has("7")) {
          // Platform info from key 7 and the agreement update times are saved on the per-player
          // account record. That record is looked up by the player id from buildRequest.
          AccountManager.getAccount(playerId).setPlatformInfo(reply.optString("7"));
        }
        AccountManager.getAccount(playerId).setPrivacyUpdateTime(
            UJConfirmAgreement.getInstance().getPrivacyUpdateTime()); // 同意隱私權最後更新時間 帳號有綁定至 login 設置資料
        AccountManager.getAccount(playerId).setUserRuleUpdateTime(
            UJConfirmAgreement.getInstance().getUserRuleUpdateTime()); // 同意服務條款最後更新時間 帳號有綁定至 login 設置資料

        // The login is marked successful before any UI or after-login action runs.
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;

        if (reply.has("4")) {
          String accountLevel = reply.getString("4");
          UjLog.LogInfo("Account Level : " + accountLevel);
        }

        if (reply.has("5")) {
          // Key 5 is optional; when present it becomes DSSManager's session key.
          DSSManager.Instance().SetSessionKey(reply.getString("5"));
          UjLog.LogInfo("Dss SessionKey : ****");
        }

        if (LoginMgr.Instance().IsLoginUI()) {
          // A new account with no bound platform gets frame 110 and DoScreenshot set, but only
          // while ShowSuccessFrame is still true. Otherwise any pending action is dispatched. With
          // nothing pending, the credentials go to MarsMain and message 0 is posted.
          if (LoginMgr.Instance().IsNewAccount() && !LoginMgr.Instance().IsBindAnyPlatform()
              && LoginMgr.ShowSuccessFrame) {
            AccountDialogManager.getInstance().showFrame(110);
            LoginMgr.DoScreenshot = true;
          } else {
            if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
              dispatchAfterLoginAction();
            } else {
              MarsMain.Instance().SendMessage("1", "1",
                  new String[] {accessToken, loginSession, passKey});
              UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
              AccountDialogManager.getInstance()
                  .postMessage(0, null);
            }
          }
        } else {
          // Outside the login UI the credentials are always reported, and the pending after-login
          // action is not dispatched here.
          MarsMain.Instance().SendMessage("1", "1",
              new String[] {accessToken, loginSession, passKey});
          UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
        } // if

        // Cleared only after dispatch, so a reset action dispatched above still saw the
        // pending-reset state.
        if (LoginMgr.Instance().IsWaitingToReset()) {
          LoginMgr.Instance().SetWaitingToReset(false);
        } // if
        // Purchases are rechecked after a successful login whenever GoogleIapManager reports that
        // purchasing is available.
        if (GoogleIapManager.getInstance().canPurchase()) {
          UjLog.LogDebug("check purchase ... ");
          GoogleIapManager.getInstance().checkPurchases();
        }
      } else {
        UjLog.LogInfo(" Login by Hashed Acount Fail, Token : ****");
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
      }
    } catch (JSONException e) {
      UjLog.LogErr(this.getClass().getSimpleName(), e);
      // Clearing the pending action on parse failure keeps a later dispatchAfterLoginAction call
      // from running it.
      LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
  }

  @Override
  public void handleResponse() {
    applyHashedLoginReply();
  }

  @Override
  public void onResponse(String data) {
    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
  }

  @Override
  public String buildRequest() {

    // args must hold four entries: device id, account id, player id and password version.
    deviceId = args[0];
    accountId = args[1];
    playerId = args[2];
    passwordVersion = args[3];

    JSONObject data = new JSONObject();

    try {
      data.put("cmd", 44);
      data.put("session", deviceId);
      data.put("0", accountId); // Account ID
      data.put("1", playerId); // Player ID
      data.put("pwd_version", passwordVersion); // Password Version
      // PGSLinkRequest is added only when the account has no linked id and a non-empty PGS_UID is
      // stored in preferences. Example: with linked id empty and PGS_UID g1, g1 is added; with
      // linked id g1, or an empty PGS_UID, nothing is added.
      if (AccountManager.getAccount(playerId).getLinkedAccountId("").equals("")
          && !AccountManager.getAccount(playerId).getLinkedAccountId("")
              .equals(PrefsDictionary.getInstance().getString("PGS_UID", ""))
          && !PrefsDictionary.getInstance().getString("PGS_UID", "").equals("")) {
        data.put("PGSLinkRequest", PrefsDictionary.getInstance().getString("PGS_UID", ""));
      }
    } catch (JSONException e) {
      UjLog.LogErr(this.getClass().getSimpleName(), e);
    }
    return getTransmitData(data);
  }

  @Override
  public void onHttpError(String data, int type) {
    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
  }

}
