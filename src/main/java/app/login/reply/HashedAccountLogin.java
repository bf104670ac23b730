/*
 * Finishes login with a hashed account. buildRequest sends the session key, account ID, player ID,
 * password version, an optional FIDO2 token and, when needed, a Google Play Games link request,
 * and keeps those values in fields. handleLoginReply reads the access token, login session and
 * pass key from the reply and copies them, with the kept request values, into LoginMgr. It also
 * stores per-player data, then either shows a success frame, runs the pending after-login action,
 * or tells MarsMain the login finished. runPostLoginAction is a static dispatcher for the pending
 * action that resets it to ACTION_NONE after its switch. Login failures, JSON errors, onResponse
 * and onHttpError also clear the pending action.
 */
package app.login.reply;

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
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import mars.action.VerifyViewThread;
import billing.GoogleBillingManager;
import org.json.JSONException;
import org.json.JSONObject;
import app.passkey2.ItriUserSideApi;
import app.passkey2.PasskeyManager;
import app.data.PlayerDataStore;
import app.data.PrefsDictionary;
import app.reply.BatchReplyHandler;
import app.ui.AccountDialogManager;

public class HashedAccountLogin extends BatchReplyHandler
{
	/**
	 * accountId, playerId and passwordVersion are filled by buildRequest and written to LoginMgr
	 * only after a successful reply.
	 */
	String accountId;
	String playerId;
	String passwordVersion;
  String fido2Token = null;
  String extraToken = null;
  /**
   * These hold the three reply tokens. handleLoginReply fills them from keys 0, 1 and 2 and passes
   * them to LoginMgr and to MarsMain.SendMessage.
   */
  String accessToken = null;
  String loginSession = null;
  String passKey = null;

  private boolean reserved = false;

  /**
   * Holds the request's session key, which a successful reply stores as the LoginMgr device ID.
   */
  String sessionKeyParam;

  /**
   * Reads the action chosen before login and performs it. ACTION_NONE and values without a case do
   * nothing. The action is cleared after the switch, so a later login won't repeat it.
   */
  public static void runPostLoginAction() {
      switch (LoginMgr.Instance().GetActionAfterLogin()) {
          case ACTION_BINDFACEBOOK:
              LoginMgr.Instance().BindByFacebook();
              break;
          case ACTION_UNBINDFACEBOOK:
              LoginMgr.Instance().UnBindFacebook();
              break;
          case ACTION_BINDGOOGLE:
              LoginMgr.Instance().BindByGooglePlay();
              break;
          case ACTION_UNBINDGOOGLE:
              LoginMgr.Instance().UnBindGooglePlay();
              break;
          case ACTION_MODIFY_MOBILEMAIL_PASSWORD:
              AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD);
              break;

          case ACTION_MODIFY_QUICKACCOUNT_PASSWORD:
              // The passkey route is taken only when allowed credentials exist and the
              // modify-password page is enabled for passkeys. Otherwise the form opens with the
              // stored one-click password as its argument.
              if (PasskeyManager.getInstance().hasAllowedCredentials()
                      && ItriUserSideApi.isActionEnabled("MSDK_MODIFY_PASSWORD_PAGE")) {
                  PasskeyManager.getInstance().loginWithPasskey(LoginMgr.Instance().GetPlayerID(), "MSDK_MODIFY_PASSWORD_PAGE", null);
              } else {
                  Object[] passwordObject = {LoginMgr.Instance().GetOneClickPassword()};
                  AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD, passwordObject);
              }
              break;

          case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD: {
              UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
              // Any button other than Positive finishes the login the same way a plain success
              // does: it sends the LoginMgr tokens to MarsMain and posts message 0.
              UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                  @Override
                  public void onClickEvent(UjMaterialAlertDialog.ButtonType selectedButton) {
                      switch (selectedButton) {
                          case Positive:
                              AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD);
                              break;
                          default:
                              MarsMain.Instance().SendMessage("1", "1", new String[]{LoginMgr.Instance().GetAccessToken(), LoginMgr.Instance().GetLoginSession(), LoginMgr.Instance().GetPassKey()});
                              AccountDialogManager.getInstance().postMessage(0, null);
                              break;
                      }
                  }
              };
              String strTitle = UjTools.GetStringResource("mailkmodifiypasswordnow");
              UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", strTitle, event).show();
              // The switch to the user center is posted right after the dialog is shown, without
              // waiting for the user's choice.
              AccountDialogManager.getInstance().postSwitchFrame(ViewDefine.FRAME_ID_USER_CENTER, false, true, false, null);
              break;
          }

          case ACTION_OPEN_USER_CENTER_PANEL:
              AccountDialogManager.getInstance().postSwitchFrame(ViewDefine.FRAME_ID_USER_CENTER, false, true, false, null);
              break;
          // The braces give each case its own newVerifyThread variable. The unbraced declaration
          // below is the only one left in the switch's shared scope, so the names do not clash.
          case ACTION_VERTIFY_MOBILE: {
              VerifyViewThread newVerifyThread = new VerifyViewThread(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE, 100);
              newVerifyThread.start();
          }
          break;

          case ACTION_VERIFY_EMAIL: {
              VerifyViewThread newVerifyThread = new VerifyViewThread(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL, 100);
              newVerifyThread.start();
          }
          break;

          case ACTION_MOJOY_VERIFY_EMAIL:
              VerifyViewThread newVerifyThread = new VerifyViewThread(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL, 100);
              newVerifyThread.start();
              break;

          case ACTION_OPEN_CUSTOM_SERVICE:
              PribevanPlatform.Instance().OpenCustomerServicePages(0, "");
              break;

          case ACTION_OPEN_REWARDS_CENTER:
              PribevanPlatform.Instance().OpenPrizeCenterPages(0, "");
              break;

          case ACTION_OPEN_NEWS: {
              // An empty configured URL uses the platform's own news pages. Otherwise the URL
              // opens with the menu title of the user-center item built here.
              if (MarsDefine.NEWS_URL.equals(""))
                  PribevanPlatform.Instance().OpenNewsPages(0, "");
              else {
                  SingleUserCenterItem item = new SingleUserCenterItem(2);
                  MarsPlatform.OpenURL(MarsDefine.NEWS_URL, true, item.getMenuTitle());
              }
              break;
          }

          case ACTION_OPEN_FAQ: {
              if (MarsDefine.FAQ_URL.equals(""))
                  PribevanPlatform.Instance().OpenFAQPages(0, "");
              else {
                  SingleUserCenterItem item = new SingleUserCenterItem(5);
                  MarsPlatform.OpenURL(MarsDefine.FAQ_URL, true, item.getMenuTitle());
              }
              break;
          }

          case ACTION_BINDDMM:
              LoginMgr.Instance().BindBySNS(22, 0, new String[0]);
              break;
          case ACTION_UNBINDDMM:
              LoginMgr.Instance().UnBindSNS(22, null);
              break;
          case ACTION_BINDAPPLE:
              LoginMgr.Instance().BindByApple();
              break;
          case ACTION_UNBINDAPPLE:
              LoginMgr.Instance().UnBindApple();
              break;
          case ACTION_BINDTWITTER:
              LoginMgr.Instance().BindByTwitter();
              break;
          case ACTION_UNBINDTWITTER:
              LoginMgr.Instance().UnBindTwitter();
              break;
          case ACTION_RESETACCOUNT: {
              // When the account is neither waiting to reset nor deleted, the delete dialog is
              // shown; if either flag is set, the restore dialog is shown. The passkey toggle runs
              // the same way in both branches.
              if (!LoginMgr.Instance().IsWaitingToReset() && !LoginMgr.Instance().GetAccountIsDelete()) {
                  AccountDialogManager.getInstance().showDeleteAccountDialog();
                  PasskeyManager.getInstance().togglePasskey(LoginMgr.Instance().GetPlayerID(), true);
              } else {
                  AccountDialogManager.getInstance().showRestoreAccountDialog();
                  PasskeyManager.getInstance().togglePasskey(LoginMgr.Instance().GetPlayerID(), true);
              }
              break;
          }

          case ACTION_FIDO2_REGISTER:
              PasskeyManager.getInstance().togglePasskey(LoginMgr.Instance().GetPlayerID(), true);
              break;
          case ACTION_NONE:
          default:
              break;
      }

      // Runs after every case, including ACTION_NONE, so the action is consumed even when it only
      // posted UI work.
      LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
  }

    public HashedAccountLogin(int iID)
    {
        super(iID);
        accountId = null;
        playerId = null;
        passwordVersion = null;
        failReply = 44;
        successReply = 47;
    }
    public void handleLoginReply() {
        try {
            accessToken = reply.getString("0");
            loginSession = reply.getString("1");
            passKey = reply.getString("2");

            // All three tokens must be present for the success path. getString already throws for
            // a missing key, and the catch below handles that.
            if (accessToken != null && loginSession != null && passKey != null) {
                LoginMgr.Instance().SetAccessToken(accessToken);
                LoginMgr.Instance().SetLoginSession(loginSession);
                LoginMgr.Instance().SetPassKey(passKey);

                UjLog.LogInfo(" Login by Hashed Acount Success, Token received");
                UjLog.LogInfo(" Login by Hashed Acount Success, Session received");
                UjLog.LogInfo(" Login by Hashed Acount Success, PassKey received");

                JSONObject array;
                // Key 3 holds the bound-platform list as a JSON string. Without it, an empty
                // object is stored in its place.
                if (!reply.has("3")) {
                    array = new JSONObject();
                } else {
                    array = new JSONObject(reply.getString("3"));
                }

                // These values come from the request fields, so buildRequest must have run on this
                // instance before the reply is handled.
                LoginMgr.Instance().SetPlayerID(playerId);
                LoginMgr.Instance().SetAccountID(accountId);
                LoginMgr.Instance().SetDeviceID(sessionKeyParam);
                LoginMgr.Instance().SetPasswordVersion(passwordVersion);

                LoginMgr.Instance().SetBindPlatformList(array);
                LoginMgr.Instance().SetSysBindPlatformList(array);

                // The default -1 marks a missing key 6. Only a present value overwrites the
                // new-account flag; otherwise a flag set earlier stays.
                String strNewAccount = reply.optString("6", "-1");
                if(!strNewAccount.equals("-1"))
                    LoginMgr.Instance().SetIsNewAccount(strNewAccount);
                if (reply.has("7")) {
                    PlayerDataStore.forPlayer(playerId).setPlatformInfo(reply.optString("7"));
                }

                // The agreement update times are recorded per player at each successful login.
                PlayerDataStore.forPlayer(playerId).setPrivacyUpdateTime(UJConfirmAgreement.getInstance().getPrivacyUpdateTime());
                PlayerDataStore.forPlayer(playerId).setUserRuleUpdateTime(UJConfirmAgreement.getInstance().getUserUpdateTime());

                LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;

                // Key 4 is only logged. Key 5, when present, becomes the DSS session key.
                if (reply.has("4")) {
                    UjLog.LogInfo("Account Level : " + reply.getString("4"));
                }

                if (reply.has("5")) {
                    DSSManager.Instance().SetSessionKey(reply.getString("5"));
                    UjLog.LogInfo("Dss SessionKey received");
                }

                if (LoginMgr.Instance().IsLoginUI())
                {
                    // A new account with no bound platform sees the success frame unless an
                    // earlier step cleared ShowSuccessFrame. This path sets DoScreenshot and does
                    // not run the pending action or message MarsMain here.
                    if (LoginMgr.Instance().IsNewAccount() && !LoginMgr.Instance().IsBindAnyPlatform() && LoginMgr.ShowSuccessFrame)
                    {
                        AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_LOGIN_SUCCESS);
                        LoginMgr.DoScreenshot = true;
                    }
                    else if(LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
                        runPostLoginAction();
                    }
                    else {
                        MarsMain.Instance().SendMessage("1", "1", new String[] {accessToken, loginSession, passKey});
                        UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                        AccountDialogManager.getInstance().postMessage(0, null);
                    }
                }
                else
                {
                    // Without the login UI, the pending action is neither run nor cleared here.
                    // MarsMain is told at once and a toast is shown.
                    MarsMain.Instance().SendMessage("1", "1", new String[] {accessToken, loginSession, passKey});
                    UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                }
                // A successful login ends any waiting-to-reset state.
                if (LoginMgr.Instance().IsWaitingToReset()) LoginMgr.Instance().SetWaitingToReset(false);

                final GoogleBillingManager billing = GoogleBillingManager.getInstance();
                // Purchases are queried after login only when the billing manager reports that it
                // can start a purchase.
                if (billing.canStartPurchase())
                {
                    UjLog.LogDebug("check purchase ... ");
                    billing.queryPurchases();
                }
            }
            else
            {
                UjLog.LogInfo(" Login by Hashed Acount Fail");
                // Clearing the pending action keeps it from running after a later login. onError
                // and onHttpError do the same.
                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
            }

        }
        catch (JSONException ex)
        {
            // A JSON error may come after some values were stored; the pending action is still
            // cleared.
            UjLog.LogErr(getClass().getSimpleName(), ex);
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
        }
    }

    @Override
    public void handleResponse() {
        handleLoginReply();
    }

    @Override
    public String buildRequest() {
        // params: session key, account id, player id, password version, optional FIDO2 token
        sessionKeyParam = args[0];
        accountId = args[1];
        playerId = args[2];
        passwordVersion = args[3];

        // The FIDO2 token at args[4] is optional. A missing or empty token leaves
        // fido2_verify_token out of the request.
        fido2Token = getArgumentOrDefault(4, "");

        JSONObject json = new JSONObject();
        try {
            // The command is the literal 44, the same value as failReply.
            json.put("cmd", 44);
            json.put("session", sessionKeyParam);

            json.put("0", accountId);
            json.put("1", playerId);
            json.put("pwd_version",passwordVersion);

            // link google play by request
            if (PlayerDataStore.forPlayer(playerId).getPgsUid("").equals("") && !PlayerDataStore.forPlayer(playerId).getPgsUid("").equals(PrefsDictionary.getInstance().getString("PGS_UID",""))
                    && !PrefsDictionary.getInstance().getString("PGS_UID","").equals("")) {
                json.put("PGSLinkRequest", PrefsDictionary.getInstance().getString("PGS_UID",""));
            }

            if ( fido2Token != null && !fido2Token.isEmpty() ) {
                json.put("fido2_verify_token", fido2Token);
            }
        } catch (JSONException ex) {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }

        return getTransmitData(json);
    }

    @Override
    public void onResponse(String strMessage) {
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onHttpError(String strMessage, int iStatusCode) {
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
}
