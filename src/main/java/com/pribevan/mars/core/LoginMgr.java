/*
 * Holds the client's login identity (account, player and device IDs, one-click password, session,
 * passkey, access token) in a lazily created singleton, and sends the login, bind, unbind, reset
 * and agreement requests to the network agents. Identity values live in PrefsDictionary; while
 * CheckUseSysAccount allows it, the getters fall back to mirrored copies in SystemSettings. A
 * social or password login sets requestMode before handing off to the platform object from
 * PlatformMgr, and RequestDispatcherSns later reads that mode to choose the request sent with the
 * returned sns ID. Logins with stored IDs pass the agreement check in RequestUserRuleStatusInner
 * and an optional passkey step before the quick-login request. The two clear methods wipe the
 * stored identity and session, so GetLoginState reports NOT_LOGIN.
 */
package com.pribevan.mars.core;

import android.annotation.SuppressLint;

import com.facebook.Profile;
import com.pribevan.mars.DMM.UJDMMInterface;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import config.LogConfig;

import app.passkey.PasskeyError;

import app.passkey2.PasskeyManager;

import billing.GoogleBillingManager;

import character.PlayerCharactor;

import app.data.ConfigData;
import app.data.PrefsDictionary;
import app.data.SystemSettings;

import app.data.PlayerDataStore;

import services.AdvertisingIdManager;
import services.CheckedCodec;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.facebook.FacebookPrefs;

public class LoginMgr {
    public static boolean DoScreenshot;
    public static boolean ShowSuccessFrame;
    /**
     * Single shared instance, created on the first Instance() call; the static helpers and many
     * methods here go through Instance() rather than this.
     */
    private static LoginMgr instance = null;
    /**
     * Pending request kind read by RequestDispatcherSns: 0 login, 1 bind, 2 unbind, 3 login of an
     * existing account, -1 none. The LoginBySNS, BindBySNS and UnBindSNS families set it, and the
     * dispatcher resets it to -1 after use.
     */
    private int requestMode;
    /**
     * Bind mode sent with RequestBindPlatform; BindBySNS stores only 0, 1 or 2, so any other value
     * leaves the earlier mode in place.
     */
    private int bindMode;
    /**
     * Cached account ID returned by AccountID(); only SetAccountID updates it, while GetAccountID
     * reads the pref or system copy, so the two can differ.
     */
    private String accountId;
    /**
     * Cached player ID returned by PlayerID(); as with the account ID, GetPlayerID reads storage
     * instead of this field.
     */
    private String playerId;
    /**
     * Device ID cache; SetDeviceID and GetDeviceID both refresh it.
     */
    private String deviceId;

    /**
     * Plain one-click password as last set; the stored copy under Mars_Password is encoded with
     * the player ID.
     */
    private String onClickPassword;
    private String gameId;
    private String accessToken;
    /**
     * Session and passkey from login; GetLoginState and ModifyMarsPassword treat the user as
     * logged in only when both are non-empty.
     */
    private String loginSession;
    private String passKey;
    /**
     * Holds the return value of the last sendRequest made by the login, reset and bind request
     * methods.
     */
    private int lastRequestResult;
    /**
     * When true, GetDeviceID creates and stores a new UUID on every call that takes the
     * non-advertising path; the constructor sets it false.
     */
    private boolean forceNewDeviceId;
    /**
     * Password typed for a player-ID login, kept by LoginByPlayerIDWithPassword.
     * SetOnClickPassword uses it when given an empty value, then sets it back to null.
     */
    public String InputPassword = null;

    /**
     * Follow-up action chosen by callers; this class only stores and returns it.
     */
    private ActionAfterLogin actionAfterLogin = ActionAfterLogin.ACTION_NONE;
    private boolean loginUI = true;
    private boolean ujDeletePW_UI = true;
    /**
     * Last state set from outside; GetLoginState reports it only while session and passkey are
     * both present.
     */
    public LoginState CurrentLoginState = LoginState.NOT_LOGIN;

    public enum LoginState {
        NOT_LOGIN, REQUEST_ACCOUNT, LOGIN_SUCCESS, DUPLICATE, DIRTY,
    }

    /**
     * Epoch seconds computed by SetRestoreAccountTimestamp; being static, it is not reset when
     * another LoginMgr is constructed.
     */
    private static long RestoreAccountTimestamp = 0;

    /**
     * Reset to empty by both clear methods.
     */
    public static String Nickname = "";
    /**
     * Last value read by IsNewAccount; the authoritative value is the isNewAccount pref.
     */
    private String newAccountFlag = "0";
    /**
     * Reset to null by both clear methods, together with GetIsBindPlatform.
     */
    public String GetIsBindResult = null;
    public String GetIsBindPlatform = null;

    public enum ActionAfterLogin {
        ACTION_NONE, ACTION_BINDFACEBOOK, ACTION_BINDGOOGLE, ACTION_UNBINDFACEBOOK, ACTION_UNBINDGOOGLE, ACTION_MODIFY_MOBILEMAIL_PASSWORD, ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD, ACTION_MODIFY_QUICKACCOUNT_PASSWORD, ACTION_OPEN_USER_CENTER_PANEL, ACTION_VERTIFY_MOBILE, ACTION_VERIFY_EMAIL, ACTION_MOJOY_VERIFY_EMAIL
        , ACTION_BINDDMM, ACTION_UNBINDDMM, ACTION_OPEN_CUSTOM_SERVICE, ACTION_OPEN_REWARDS_CENTER, ACTION_OPEN_NEWS, ACTION_OPEN_FAQ, ACTION_BINDAPPLE, ACTION_UNBINDAPPLE, ACTION_BINDTWITTER, ACTION_UNBINDTWITTER, ACTION_RESETACCOUNT, ACTION_FIDO2_REGISTER
    }

    public LoginMgr() {
        this.requestMode = -1;
        this.bindMode = -1;
        this.accountId = "";
        this.playerId = "";
        this.deviceId = "";
        this.onClickPassword = "";
        this.gameId = "";
        this.accessToken = null;
        this.loginSession = "";
        this.passKey = "";
        this.lastRequestResult = 0;
        this.forceNewDeviceId = false;

        // Replaces the empty default with the game ID from the string resource named gameid.
        this.gameId = UjTools.GetStringResource("gameid");

        // Writes "0" to the isNewAccount pref on every construction, so a leftover "1" is reset.
        SetIsNewAccount("0");
    }

    /**
     * Creates the instance on the first call, with no locking; later calls return the same object.
     */
    public static LoginMgr Instance() {
        if (instance == null) {
            instance = new LoginMgr();
        }

        return instance;
    }

    /**
     * Sends the current access token to the game agent as request 1, then overwrites it with an
     * empty string, so the token goes out once; a second call sends "" rather than null.
     */
    public static void SendSessionToGameServer() {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent, 1, new String[]{Instance().GetAccessToken()});
        Instance().SetAccessToken("");
    }

    public int GetBindMode() {
        return bindMode;
    }

    public void SetBindMode(int value) {
        this.bindMode = value;
    }

    public int GetRequestMode() {
        return this.requestMode;
    }

    public void SetRequestMode(int value) {
        this.requestMode = value;
    }

    public long GetRestoreAccountTimestamp() {
        return RestoreAccountTimestamp;
    }

    /**
     * Stores now plus an offset, in epoch seconds; e.g. at 1,000,000,000 ms with second 600 it
     * stores 1,000,000 + 600 = 1,000,600.
     */
    public void SetRestoreAccountTimestamp(long second) {
        RestoreAccountTimestamp = (System.currentTimeMillis() / 1000) + second;
    }

    public String AccountID() {
        return this.accountId;
    }

    public String PlayerID() {
        return this.playerId;
    }

    public String DeviceID() {
        return this.deviceId;
    }

    /**
     * Updates both the cache and the pref that GetDeviceID reads on its UUID path.
     */
    public void SetDeviceID(String value) {
        this.deviceId = value;
        PrefsDictionary.getInstance().putString("Mars_DeviceId", value);
    }

    /**
     * Picks the device ID on each call. With unique device IDs enabled and ad tracking limited,
     * the advertising ID is used and copied into Mars_DeviceId when it differs. Otherwise the
     * stored Mars_DeviceId is used, and a random UUID is generated and stored first.
     */
    public String GetDeviceID() {
        if (MarsDefine.ENABLE_UNIQUE_DEVICEID && AdvertisingIdManager.getInstance().isLimitAdTracking()) {
            deviceId = AdvertisingIdManager.getInstance().getAdvertisingId();
            // Reading with the ID itself as the default means a missing pref compares equal, so
            // nothing is written in that case.
            if (!PrefsDictionary.getInstance().getString("Mars_DeviceId", deviceId).equals(deviceId)) {
                PrefsDictionary.getInstance().putString("Mars_DeviceId", deviceId);
            }
        } else {
            // A UUID is created when nothing is stored or a fresh ID is forced; e.g. after
            // ClearOldMarsInfo blanks Mars_DeviceId, the next call creates a new one.
            if (PrefsDictionary.getInstance().getString("Mars_DeviceId", "").equals("") || forceNewDeviceId) {
                UUID uuid = UUID.randomUUID();
                UjLog.LogInfo("Create DeviceID by uuid");
                PrefsDictionary.getInstance().putString("Mars_DeviceId", uuid.toString());
            }
            // Re-read from prefs so the returned value is exactly what was persisted, including a
            // UUID created just above.
            deviceId = PrefsDictionary.getInstance().getString("Mars_DeviceId", "");
            UjLog.LogInfo("DeviceID : " + deviceId);
        }
        return deviceId;
    }

    public String GetSySDeviceID() {
        return SystemSettings.getInstance().getValue("SYS_DID");
    }

    public void SetSysDeviceID(String str) {
        SystemSettings.getInstance().setValue("SYS_DID", str);
    }

    /**
     * Prefers the pref; the system copy is returned only when the pref is empty and
     * CheckUseSysAccount agrees. CheckUseSysAccount can show a permission dialog, so this getter
     * may open UI.
     */
    public String GetAccountID() {
        String accountIDPrefData = PrefsDictionary.getInstance().getString("Mars_AccountId", "");
        if (accountIDPrefData.equals("") && CheckUseSysAccount()) {
            return GetSysAccount();
        } else
            return accountIDPrefData;
    }

    public boolean GetAccountIsDelete() {
        return PrefsDictionary.getInstance().getBoolean("Mars_Account_Is_Delete", false);
    }

    /**
     * Same fallback rule as GetAccountID, applied to the player ID.
     */
    public String GetPlayerID() {
        String playerIDPrefData = PrefsDictionary.getInstance().getString("Mars_PlayerId", "");
        if (playerIDPrefData.equals("") && CheckUseSysAccount()) {
            return GetSysPlayerID();
        } else
            return playerIDPrefData;
    }

    public String GetSysAccount() {
        return SystemSettings.getInstance().getValue("SYS_ACC");
    }

    public void SetSysAccount(String str) {
        SystemSettings.getInstance().setValue("SYS_ACC", str);
    }

    public String GetSysPlayerID() {
        return SystemSettings.getInstance().getValue("SYS_PID");
    }

    public void SetSysPlayerID(String str) {
        SystemSettings.getInstance().setValue("SYS_PID", str);
    }

    /**
     * Defaults to "1"; the system copy replaces it only when the pref is "1" (stored or default),
     * system data is usable and the system value is non-empty. E.g. a missing pref with SYS value
     * "2" gives "2", while a pref of "3" gives "3" whatever the system holds.
     */
    public String GetPasswordVersion() {
        String passwordVersion = PrefsDictionary.getInstance().getString("Mars_Password_Version", "1");
        if (passwordVersion.equals("1") && CheckUseSysAccount() && !GetSysPasswordVersion().equals("")) {
            return GetSysPasswordVersion();
        } else {
            return passwordVersion;
        }
    }

    public String GetSysPasswordVersion() {
        return SystemSettings.getInstance().getValue("SYS_Mars_Password_Version");
    }

    public void SetSysPasswordVersion(String str) {
        SystemSettings.getInstance().setValue("SYS_Mars_Password_Version", str);
    }

    public void SetPasswordVersion(String str) {
        PrefsDictionary.getInstance().putString("Mars_Password_Version", str);
    }

    public void SetAccountID(String value) {
        this.accountId = value;
        PrefsDictionary.getInstance().putString("Mars_AccountId", value);
    }

    public void SetAccountIsDelete() {
        PrefsDictionary.getInstance().putBoolean("Mars_Account_Is_Delete", true);
    }

    public void SetPlayerID(String value) {
        this.playerId = value;
        PrefsDictionary.getInstance().putString("Mars_PlayerId", value);
    }

    /**
     * Three cases. With no pending InputPassword and a blank value, an empty string is stored
     * unencoded. With a pending InputPassword and a blank value, the pending password is used and
     * cleared. Otherwise the value itself is used. E.g. InputPassword "ab12" with value " " stores
     * the encoding of "ab12".
     */
    public void SetOnClickPassword(String value) {
        if (InputPassword == null && (value == null || value.trim().length() == 0)) {
            this.onClickPassword = "";
            PrefsDictionary.getInstance().putString("Mars_Password", this.onClickPassword);
        } else {
            if (InputPassword != null && (value == null || value.trim().length() == 0)) {
                this.onClickPassword = InputPassword;
                InputPassword = null;
            } else {
                this.onClickPassword = value;
            }

            // Encoded with the current player ID as key, so SetPlayerID must run first;
            // GetOneClickPassword decodes with that same key.
            PrefsDictionary.getInstance().putString("Mars_Password", CheckedCodec.encodeChecked(this.onClickPassword, GetPlayerID()));
        }
    }

    /**
     * Returns "" when there is no player ID. An empty stored value is returned as is because it
     * was never encoded; anything else is decoded with the current player ID, which must match the
     * one used for encoding.
     */
    public String GetOneClickPassword() {
        if (GetPlayerID() == null || GetPlayerID().equals("")) {
            return "";
        }

        if (PrefsDictionary.getInstance().getString("Mars_Password", "").equals("")) {
            return PrefsDictionary.getInstance().getString("Mars_Password", "");
        } else {
            return CheckedCodec.decodeChecked(PrefsDictionary.getInstance().getString("Mars_Password", ""), GetPlayerID());
        }
    }

    public void SetAccessToken(String token) {
        this.accessToken = token;
    }

    public void ClearAccessToken() {
        this.accessToken = null;
    }

    public String GetAccessToken() {
        return this.accessToken;
    }

    public String GetPassKey() {
        return this.passKey;
    }

    /**
     * Wraps the passkey as a one-element JSON array, e.g. ["k"] for passkey k.
     */
    public JSONArray GetPassKey_JsonArray() {
        JSONArray joArr = new JSONArray();
        joArr.put(GetPassKey());
        return joArr;
    }

    public void SetPassKey(String value) {
        this.passKey = value;
    }

    public void SetLoginSession(String value) {
        this.loginSession = value;
    }

    public String GetLoginSession() {
        return this.loginSession;
    }

    public LoginState GetLoginState() {
        // A missing or empty session or passkey overrides CurrentLoginState, so clearing either
        // one is enough to report NOT_LOGIN.
        if (Instance().GetLoginSession() == null || Instance().GetLoginSession().equals("") || Instance().GetPassKey() == null || Instance().GetPassKey().equals("")) {
            return LoginState.NOT_LOGIN;
        } else {
            return CurrentLoginState;
        }
    }

    /**
     * Order matters: the agent is registered with the new URL before the settings request, which
     * carries the device ID, goes out through it.
     */
    public void SetServiceURL(String value) {
        ConfigData.getInstance().setServiceUrl(value);
        NetworkAgentMgr.getInstance().registerAgent(NetworkDefine.AgentID.MarsAgent, value);
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SETTINGS, new String[]{Instance().GetDeviceID()});
    }

    public String GetServiceURL() {
        return ConfigData.getInstance().getServiceUrl();
    }

    public String GetGameID() {
        return this.gameId;
    }

    public void SetGameID(String value) {
        this.gameId = value;
    }

    public int GetSwitchFlags() {
        // Falls back to LogConfig.SwitchController when the Flags pref is absent.
        return PrefsDictionary.getInstance().getInt("Flags", LogConfig.SwitchController);
    }

    public void SetSwitchFlags(int value) {
        PrefsDictionary.getInstance().putInt("Flags", value);
    }

    public void RequestSetNickname() {
        RequestSetNickname(true);
    }

    /**
     * Toggles FLAG_SET_NICKNAME with XOR only after checking its current state, so the XOR acts as
     * a clear or a set. With enabled true, a set bit is cleared and an already clear bit returns
     * early; with enabled false, a clear bit is set. A clear bit is what makes
     * CheckRequestSetNickname send the nickname.
     */
    public void RequestSetNickname(boolean enabled) {
        int currentFlags = GetSwitchFlags();
        if (enabled) {
            if ((currentFlags & MarsDefine.FLAG_SET_NICKNAME) != MarsDefine.FLAG_SET_NICKNAME)
                return;

            currentFlags = currentFlags ^ MarsDefine.FLAG_SET_NICKNAME;
            SetSwitchFlags(currentFlags);
        } else {
            if ((currentFlags & MarsDefine.FLAG_SET_NICKNAME) != MarsDefine.FLAG_SET_NICKNAME) {
                currentFlags = currentFlags ^ MarsDefine.FLAG_SET_NICKNAME;
                SetSwitchFlags(currentFlags);
            }
        }
    }

    /**
     * Sends SetNickname only when FLAG_SET_NICKNAME is clear in the stored flags.
     */
    public void CheckRequestSetNickname(String accountID, String playerID) {
        int SwitchFlags = GetSwitchFlags();
        if ((SwitchFlags & MarsDefine.FLAG_SET_NICKNAME) != MarsDefine.FLAG_SET_NICKNAME) {
            UjLog.LogInfo("Nickname Need To Send");
            SetNickname(accountID, playerID);
        }
    }

    public String GetDSSDownloadURL() {
        return ConfigData.getInstance().getDssDownloadUrl();
    }

    /**
     * Registers the voice download agent with the same URL stored in ConfigData.
     */
    public void SetDSSDownloadURL(String value) {
        ConfigData.getInstance().setDssDownloadUrl(value);
        NetworkAgentMgr.getInstance().registerAgent(NetworkDefine.AgentID.VoiceDownloadAgent, value);
    }

    public void SetDSSUploadURL(String value) {
        ConfigData.getInstance().setDssUploadUrl(value);
        NetworkAgentMgr.getInstance().registerAgent(NetworkDefine.AgentID.VoiceUploadAgent, value);
    }

    public boolean IsLoginUI() {
        return loginUI;
    }

    public void SetIsUJLoginUI(boolean enable) {
        loginUI = enable;
    }

    public boolean IsUJDeleteUI() {
        return ujDeletePW_UI;
    }

    public void SetIsUJDeleteUI(boolean enable) {
        ujDeletePW_UI = enable;

    }

    public ActionAfterLogin GetActionAfterLogin() {
        return actionAfterLogin;
    }

    public void SetActionAfterLogin(ActionAfterLogin action) {
        actionAfterLogin = action;
    }

    /**
     * Returns the stored bind list unless it is empty ("{}" or ""); in that case the system copy
     * is used when CheckUseSysAccount allows.
     */
    public JSONObject GetBindPlatformList() {
        JSONObject GetBindPList = PrefsDictionary.getInstance().getJSONObject("BindPlatformList", new JSONObject());
        if ((GetBindPList.toString().equals("") || GetBindPList.toString().equals(new JSONObject().toString())) && CheckUseSysAccount()) {
            return GetSysBindPlatformList();
        } else {
            return GetBindPList;
        }
    }

    /**
     * Parses the SYS_BindPlatformList value. A null value, or text that is not a JSON object (such
     * as the "" written by ClearMarsInfoForLogin), yields an empty object, and a parse error is
     * logged.
     */
    public JSONObject GetSysBindPlatformList() {
        try {
            if (SystemSettings.getInstance().getValue("SYS_BindPlatformList") != null) {
                return new JSONObject(SystemSettings.getInstance().getValue("SYS_BindPlatformList"));
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        return new JSONObject();
    }

    public void SetSysBindPlatformList(JSONObject bindPlatformObj) {
        SystemSettings.getInstance().setValue("SYS_BindPlatformList", bindPlatformObj.toString());
    }

    public void SetBindPlatformList(JSONObject obj) {
        PrefsDictionary.getInstance().putJSONObject("BindPlatformList", obj);
    }

    /**
     * Same choice as GetBindPlatformList, returned as text.
     */
    public String GetBindPlatformListString() {
        JSONObject GetBindPList = PrefsDictionary.getInstance().getJSONObject("BindPlatformList", new JSONObject());
        if ((GetBindPList.toString().equals("") || GetBindPList.toString().equals(new JSONObject().toString())) && CheckUseSysAccount()) {
            return GetSysBindPlatformList().toString();
        } else {
            return GetBindPList.toString();
        }
    }

    /**
     * True when the effective bind list has at least one key; each GetBindPlatformList call may
     * run CheckUseSysAccount.
     */
    public boolean IsBindAnyPlatform() {
        if (!GetBindPlatformList().toString().equals(new JSONObject().toString()) && !GetBindPlatformList().toString().equals(""))
            return true;
        else
            return false;
    }

    /**
     * Maps account type codes to each platform's own bind check; code 22 looks for the _DMM_ key
     * in the bind list, and codes without a case return false.
     */
    public boolean IsBindPlatform(int acctType) {
        switch (acctType) {
            case 1:
                return FacebookPlatform.IsBindFacebook();
            case 3:
                return GooglePlatform.IsBindGoogle();
            case 6:
                return TwitterPlatform.IsBindTwitter();
            case 18:
                return TelephoneVerifyPlatform.Instance().IsBind();
            case 22:
                return Instance().GetBindPlatformList().has("_DMM_");
            case 23:
                return ApplePlatform.IsBindApple();
            default:
                return false;
        }
    }

    /**
     * Scans type codes 1 to 29 and returns the first bound one, so only 1, 3, 6, 18, 22 or 23 can
     * be returned, lowest first; e.g. with both 3 and 23 bound it returns 3.
     */
    public int GetLastLoginPlatformType() {
        for (int acctType = 1; acctType < 30; acctType++) {
            if (Instance().IsBindPlatform(acctType)) {
                return acctType;
            }
        }
        // no bound platform: fall back to the one-click account type
        return 9;
    }

    /**
     * Only the string "1" counts; a missing value or "0" gives false. The value read is also
     * cached in newAccountFlag.
     */
    public boolean IsNewAccount() {
        newAccountFlag = PrefsDictionary.getInstance().getString("isNewAccount", "");
        return newAccountFlag.equals("1");
    }

    public void SetIsNewAccount(String str) {
        PrefsDictionary.getInstance().putString("isNewAccount", str);
    }

    public void SetLoginedMarsUrl(String str) {
        PrefsDictionary.getInstance().putString("Logined_Mars_Url", str);
    }

    public void SetMobileMailAccount(String str) {
        PrefsDictionary.getInstance().putString("MobileMail_Account", str);
    }

    public String GetMobileMailAccount() {
        String mobileMailAccount = PrefsDictionary.getInstance().getString("MobileMail_Account", "");
        if (mobileMailAccount.equals("") && CheckUseSysAccount()) {
            return GetSysMobileMailAccount();
        } else {
            return mobileMailAccount;
        }
    }

    public void SetSysMobileMailAccount(String str) {
        SystemSettings.getInstance().setValue("SYS_MailAcount", str);
    }

    public String GetSysMobileMailAccount() {
        return SystemSettings.getInstance().getValue("SYS_MailAcount");
    }

    /**
     * True when both pref IDs are present. Otherwise it falls back to CheckUseSysAccount, which
     * runs only in that case and may prompt for storage permission.
     */
    public boolean HasInfoForLogin() {
        if ((PrefsDictionary.getInstance().getString("Mars_AccountId", "").equals("") || PrefsDictionary.getInstance().getString("Mars_PlayerId", "").equals("")) && !CheckUseSysAccount()) {
            return false;
        }
        return true;
    }

    /**
     * Always false under scoped storage; otherwise SYS_ACC and SYS_PID must both be non-empty.
     */
    public boolean HasSysSettingsLoginInfo() {
        if (UjTools.IsUseScopedStorage()) {
            return false;
        } else {
            if (!GetSysAccount().equals("") && !GetSysPlayerID().equals(""))
                return true;
            else
                return false;
        }
    }

    /**
     * Decides whether the system-settings copy of the login data may stand in for the prefs. It
     * needs the system-data feature, non-scoped storage, the storage permissions and system login
     * info. After syncing ad data it refuses when the prefs already hold a different player ID.
     * While permissions are missing it returns false at once and asks for them on the UI thread;
     * the request callbacks run this method again.
     */
    public boolean CheckUseSysAccount() {
        if (MarsDefine.USE_SYSTEM_DATA && !UjTools.IsUseScopedStorage()) {
            final PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {
                @Override
                public void OnCancel(String[] permissions) {
                    UjLog.LogInfo("permission request OnCancel");
                    // OnCancel and OnConfirm both reset the request status and call this method
                    // again, so the result is rechecked after the prompt.
                    PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                    CheckUseSysAccount();
                }

                @Override
                public void OnConfirm(String[] permissions) {
                    UjLog.LogInfo("permission request OnConfirm");
                    PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                    CheckUseSysAccount();
                }

                @Override
                public void OnDenied(String[] deniedPermissions) {
                    // On denial it offers to open the app's permission settings instead of asking
                    // again.
                    PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                    // add alert dialog
                    UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {

                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType button) {
                            if (button == UjMaterialAlertDialog.ButtonType.Positive) {
                                PermissionManager.Instance().OpenPermissionSetting();
                            }
                        }
                    };
                    String content = UjTools.GetStringResource("gotopermissionsetting");
                    UjMaterialAlertDialog dialog = UjMaterialAlertDialog.getInstance();
                    dialog.createPermissionDialog(content, event).show();
                }
            };
            final String[] permissions;

            // With external storage disabled no permission is listed, and CheckPermissions decides
            // on an empty list.
            if (MarsDefine.ENABLE_EXTERNAL_STORAGES)
                permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            else
                permissions = new String[0];


            if (!PermissionManager.Instance().CheckPermissions(permissions)) {
                // No new prompt while a dialog is already showing or the request status is 2; the
                // method still returns false below.
                if (!UjMaterialAlertDialog.getInstance().isShowing() && PermissionManager.PERMISSION_REQUEST_STATUS != 2) {
                    MarsMain.Instance().GetActivity().runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                                        @Override
                                        public void onClickEvent(UjMaterialAlertDialog.ButtonType button) {
                                            if (button == UjMaterialAlertDialog.ButtonType.Positive) {
                                                PermissionManager.Instance().RequestPermissions(permissions, callbacks, true);
                                            }
                                            else {
                                                // Declining the explanation resets the status to 0,
                                                // so a later call can prompt again.
                                                PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                                            }
                                        }
                                    };
                                    String content = UjTools.GetStringResource("needpermission");
                                    UjMaterialAlertDialog dialog = UjMaterialAlertDialog.getInstance();
                                    dialog.createPermissionDialog(content, dialogEvent).show();
                                }
                            });

                }
                // Callers get false for this call; a later call, or the callbacks' rerun, sees the
                // permissions once they are granted.
                return false;
            }

            if (!HasSysSettingsLoginInfo()) {
                return false;
            }

            // Runs only after the permission and system-info checks have passed.
            AdvertisingIdManager.getInstance().syncSystemData();

            // Local and system records conflict when the prefs hold a player ID different from
            // SYS_PID, and then the local record wins. E.g. a pref of "" or one equal to SYS_PID
            // gives true; pref "A" with SYS_PID "B" gives false.
            if (!PrefsDictionary.getInstance().getString("Mars_PlayerId", "").equals("") && !PrefsDictionary.getInstance().getString("Mars_PlayerId", "").equals(GetSysPlayerID())) {
                return false;
            } else {
                return true;
            }
        } else
            return false;
    }

    /**
     * Lighter logout: wipes per-player data, prefs, the Facebook session and prefs, the session
     * fields and the system ID mirrors. CurrentLoginState is left as is, but clearing session and
     * passkey already makes GetLoginState report NOT_LOGIN.
     */
    public void ClearInfoForLogin() {
        // Must run before the prefs are cleared, because GetPlayerID reads the player ID from
        // them.
        PlayerDataStore.forPlayer(Instance().GetPlayerID()).clear();
        PrefsDictionary.getInstance().clear();

        FacebookPlatform.LogOut();

        FacebookPrefs.getInstance().removeAll();

        Nickname = "";
        GetIsBindResult = null;
        GetIsBindPlatform = null;
        UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));

        loginSession = "";
        passKey = "";

        accessToken = null;
        SystemSettings.getInstance().setValue("SYS_ACC", "");
        SystemSettings.getInstance().setValue("SYS_DID", "");
        SystemSettings.getInstance().setValue("SYS_PID", "");
        SystemSettings.getInstance().setValue("SYS_MailAcount", "");

    }

    /**
     * Full reset. Beyond what ClearInfoForLogin does, it signs out of Google, resets mail
     * verification, cookies, billing, platform init and the character. It also logs out through
     * UJDMMInterface when that is in use, and blanks every SYS_ key this class writes plus stored
     * platform profile keys. Finally it sets NOT_LOGIN and sends message 1/10.
     */
    public void ClearMarsInfoForLogin() {
        // The store is taken before ClearOldMarsInfo blanks Mars_PlayerId, so it is the outgoing
        // player's store that gets reset.
        PlayerDataStore playerDataStore = PlayerDataStore.forPlayer(Instance().GetPlayerID());
        playerDataStore.reset();
        ClearOldMarsInfo();
        PrefsDictionary.getInstance().removeAll();

        FacebookPlatform.LogOut();
        GooglePlatform.SignOut();
        FacebookPrefs.getInstance().clearAll();

        Nickname = "";
        GetIsBindResult = null;
        GetIsBindPlatform = null;
        UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));

        loginSession = "";
        passKey = "";

        accessToken = null;
        resetMailVerifyStatus();
        UjTools.RemoveAllCookie();

        if (UJDMMInterface.Instance().GetUseDMM())
            UJDMMInterface.Instance().DMMLogout(new String[0]);

        GoogleBillingManager.getInstance().dispose();
        PribevanPlatform.Instance().ResetInit();
        PlayerCharactor.getInstance().reset();
        SystemSettings.getInstance().setValue("SYS_ACC", "");
        SystemSettings.getInstance().setValue("SYS_DID", "");
        SystemSettings.getInstance().setValue("SYS_PID", "");
        SystemSettings.getInstance().setValue("SYS_MailAcount", "");
        SystemSettings.getInstance().setValue("SYS_Mars_Password_Version", "");
        // The empty string written here parses to an empty object in GetSysBindPlatformList.
        SystemSettings.getInstance().setValue("SYS_BindPlatformList", "");
        SystemSettings.getInstance().setValue("SYS_Facebook_Display_Name", "");
        SystemSettings.getInstance().setValue("SYS_Facebook_Photo_Uri", "");
        SystemSettings.getInstance().setValue("SYS_Facebook_UID", "");
        SystemSettings.getInstance().setValue("SYS_Google_Display_Name", "");
        SystemSettings.getInstance().setValue("SYS_Google_Photo_Uri", "");
        SystemSettings.getInstance().setValue("SYS_Google_Email", "");
        SystemSettings.getInstance().setValue("SYS_Google_Type", "");
        SystemSettings.getInstance().setValue("SYS_Google_Uid", "");
        SystemSettings.getInstance().setValue("SYS_Twitter_Uid", "");
        SystemSettings.getInstance().setValue("SYS_Twitter_Display_Name", "");
        SystemSettings.getInstance().setValue("SYS_Twitter_Photo_Url", "");
        SystemSettings.getInstance().setValue("SYS_Twitter_Access_Token", "");
        SystemSettings.getInstance().setValue("SYS_Twitter_Access_Token_Secret", "");


        // Explicit state reset, then message 1/10 goes out only after all data is gone.
        CurrentLoginState = LoginState.NOT_LOGIN;
        MarsMain.Instance().SendMessage("1", "10", null);
    }

    /**
     * Writes empty values instead of removing keys; the getters here treat "" the same as absent.
     */
    public void ClearOldMarsInfo() {
        PrefsDictionary.getInstance().putString("Mars_AccountId", "");
        PrefsDictionary.getInstance().putString("Mars_PlayerId", "");
        PrefsDictionary.getInstance().putString("Mars_DeviceId", "");
        PrefsDictionary.getInstance().putString("MobileMail_Account", "");
        PrefsDictionary.getInstance().putString("Mars_Password", "");
        PrefsDictionary.getInstance().putString("isNewAccount", "");
        PrefsDictionary.getInstance().putString("Flags", "");
        PrefsDictionary.getInstance().putString("Logined_Mars_Url", "");
        PrefsDictionary.getInstance().putString("Facebook_UID", "");
        PrefsDictionary.getInstance().putString("LocalNotificationHistory", "");
        PrefsDictionary.getInstance().putBoolean("TelephoneVerifyStoreBindStatus", false);
    }

    /**
     * Normalises old sentinel values so the empty-string checks elsewhere treat them as absent:
     * "-1" in the three pref IDs and the text "null" in the three SYS IDs become "". E.g.
     * Mars_AccountId "-1" becomes "", and HasInfoForLogin then reports false unless system data
     * stands in.
     */
    public void DefaultDataConverter() {
        if (PrefsDictionary.getInstance().getString("Mars_AccountId", "").equals("-1")) {
            PrefsDictionary.getInstance().putString("Mars_AccountId", "");
        }

        if (PrefsDictionary.getInstance().getString("Mars_DeviceId", "").equals("-1")) {
            PrefsDictionary.getInstance().putString("Mars_DeviceId", "");
        }

        if (PrefsDictionary.getInstance().getString("Mars_PlayerId", "").equals("-1")) {
            PrefsDictionary.getInstance().putString("Mars_PlayerId", "");
        }

        if (SystemSettings.getInstance().getValue("SYS_ACC").equals("null")) {
            SystemSettings.getInstance().setValue("SYS_ACC", "");
        }

        if (SystemSettings.getInstance().getValue("SYS_DID").equals("null")) {
            SystemSettings.getInstance().setValue("SYS_DID", "");
        }

        if (SystemSettings.getInstance().getValue("SYS_PID").equals("null")) {
            SystemSettings.getInstance().setValue("SYS_PID", "");
        }
    }

    /**
     * The device ID is sent along with the email and password.
     */
    public void CreateMobileMailAccount(final String email, final String password) {
        NetworkAgentMgr.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MOBILEMAILACCOUNT,
                new String[]{Instance().GetDeviceID(), email, password});
    }

    public void ForgotMobileMailAccountPassword(final String email) {
        NetworkAgentMgr.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_FORGOT_MOBILEMAILACCOUNT,
                new String[]{Instance().GetDeviceID(), email});
    }

    /**
     * With stored IDs this goes straight to quick login, with no agreement or passkey step.
     * Otherwise it asks for a new one-click account, sending the device ID and "0".
     */
    public void LoginByOneClick() {
        try {
            if (HasInfoForLogin())
                LoginByHashAccountId();
            else {
                UjLog.LogInfo("LoginByOnClick");
                lastRequestResult = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK, new String[]{GetDeviceID(), "0"});
            }
        } catch (Exception e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    public void LoginByOneClickV2() {
        LoginByOneClickV2(0);
    }

    /**
     * With the agreement check enabled and stored IDs, login waits on RequestUserRuleStatusInner
     * with type 9. Without stored IDs, the V2 one-click request is sent directly. With the check
     * off it behaves as InnerLoginByOneClick.
     */
    public void LoginByOneClickV2(int action) {
        try {
            if (UjTools.IsAskUserRuleEnabled()) {
                if (HasInfoForLogin())
                    RequestUserRuleStatusInner(9, false, null);
                else {
                    UjLog.LogInfo("InnerLoginByOneClick");
                    lastRequestResult = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK_V2, new String[]{GetDeviceID(), "0"});
                }
            } else {
                InnerLoginByOneClick();
            }
        } catch (Exception e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    /**
     * Final step once agreements are settled: stored IDs lead to LoginByFIDO2 with the stored
     * new-account flag, otherwise a V2 one-click account request is sent.
     */
    public void InnerLoginByOneClick() {
        try {
            if (HasInfoForLogin())
                LoginByFIDO2(Instance().IsNewAccount());
            else {
                UjLog.LogInfo("InnerLoginByOneClick");
                lastRequestResult = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK_V2, new String[]{GetDeviceID(), "0"});
            }
        } catch (Exception e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    public void LoginByHashAccountId() {
        LoginByHashAccountId(false);
    }

    /**
     * Does nothing without stored IDs. Passkey authentication is tried only when the feature is
     * on, credentials exist and no account request is in progress. Success sends quick login with
     * the returned hashed account ID, and any error opens the login panel instead. The early
     * return stops the plain quick login below from also being sent.
     */
    public void LoginByFIDO2(final boolean newAccount) {
        UjLog.LogDebug("LoginByFIDO2 Check FIDO2 Login");

        if (HasInfoForLogin()) {

            if (MarsDefine.ENABLE_ITRI_FIDO2 && PasskeyManager.getInstance().hasAllowedCredentials()) {
                if (CurrentLoginState != LoginState.REQUEST_ACCOUNT) {
                    UjLog.LogDebug("LoginByFIDO2 Start FIDO2 Authentication");

                    PasskeyManager.getInstance().loginWithPasskey(GetPlayerID(), "MSDK_LOGIN", new PasskeyManager.PasskeyCallback() {
                        @Override
                        public void onSuccess(String hashedAccountId, List allowedCredentials) {
                            UjLog.LogDebug("FIDO2 Login Success: " + hashedAccountId);
                            LoginMgr.this.LoginByHashAccountId(newAccount, hashedAccountId);
                        }

                        @Override
                        public void onError(PasskeyError error) {
                            if (error.isUserCanceled()) {
                                // Handle the case where the user canceled the operation
                                UjLog.LogInfo("FIDO2 Login Canceled by User");
                            } else {
                                // Handle the error as usual
                                UjLog.LogWarn("FIDO2 Login Failed: " + error.getErrorStatus());
                            }
                            MarsPlatform.OpenLoginAccountPanel();
                        }
                    });
                    return;
                }
            }

            LoginByHashAccountId(newAccount);
        }
    }

    public void LoginByHashAccountId(boolean isNewAccount) {
        LoginByHashAccountId(isNewAccount, "");
    }

    /**
     * Sends nothing without stored IDs. A false isNewAccount resets the pref to "0", while true
     * leaves the existing value. An empty hashedAccountId is sent when no passkey login took
     * place.
     */
    public void LoginByHashAccountId(boolean isNewAccount, String hashedAccountId) {
        if (HasInfoForLogin()) {
            if (!isNewAccount)
                Instance().SetIsNewAccount("0");

            UjLog.LogInfo("LoginByHashAccountId");
            lastRequestResult = NetworkAgentMgr.getInstance().sendRequest(
                    NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_QUICKLOGIN,
                    new String[]{GetDeviceID(), GetAccountID(), GetPlayerID(), GetPasswordVersion(), hashedAccountId});

            // Seeds the system mirror after the request is sent, only when storage is not scoped
            // and the mirror lacks IDs, so an existing mirror is never overwritten here.
            if (!UjTools.IsUseScopedStorage()) {
                if (!HasSysSettingsLoginInfo()) {
                    SetSysAccount(GetAccountID());
                    SetSysPlayerID(GetPlayerID());
                    SetSysPasswordVersion(GetPasswordVersion());
                }
            }
        }
    }

    //------------------------------Start Facebook------------------------------
    public void LoginByFacebook() {
        // A MarsDefine switch picks between type 16 and type 1 for the Facebook login; neither
        // path logs into an existing account.
        if (MarsDefine.USE_PRIBEVAN_FACEBOOK)
            Instance().LoginByPribevanFacebook(false);
        else
            Instance().LoginByFacebook(false);
    }

    public void LoginByFacebook(boolean loginExistAccount) {
        Instance().LoginByFacebook(new String[]{"public_profile"}, loginExistAccount);
    }

    public void LoginByFacebook(String[] scope) {
        Instance().LoginByFacebook(scope, false);
    }

    /**
     * The Facebook login overloads end here, with public_profile as the default scope.
     */
    public void LoginByFacebook(String[] scope, boolean loginExistAccount) {
        Instance().LoginBySNS(1, loginExistAccount, scope);
    }

    public void BindByFacebook() {
        if (MarsDefine.USE_PRIBEVAN_FACEBOOK)
            Instance().BindByPribevanFacebook(false);
        else
            Instance().BindByFacebook(false);
    }

    public void BindByFacebook(boolean isRebind) {
        Instance().BindByFacebook(new String[]{"public_profile"}, isRebind);
    }

    public void BindByFacebook(String[] scope, boolean isRebind) {
        Instance().BindBySNS(1, 0, scope);
    }

    public void UnBindFacebook() {
        if (MarsDefine.USE_PRIBEVAN_FACEBOOK) {
            Instance().UnBindPribevanFacebook(new String[]{"public_profile"});
        } else
            Instance().UnBindFacebook(new String[]{"public_profile"});
    }

    public void UnBindFacebook(String[] scope) {
        Instance().UnBindSNS(1, scope);
    }
    //------------------------------End Facebook------------------------------

    //------------------------------Start Pribevan Facebook------------------------------
    public void LoginByPribevanFacebook() {
        Instance().LoginByPribevanFacebook(false);
    }

    public void LoginByPribevanFacebook(boolean loginExistAccount) {
        Instance().LoginByPribevanFacebook(new String[]{"public_profile"}, loginExistAccount);
    }

    public void LoginByPribevanFacebook(String[] scope) {
        Instance().LoginByPribevanFacebook(scope, false);
    }

    /**
     * Type 16 login, the alternative Facebook path chosen by that switch.
     */
    public void LoginByPribevanFacebook(String[] scope, boolean loginExistAccount) {
        Instance().LoginBySNS(16, loginExistAccount, scope);
    }

    public void BindByPribevanFacebook() {
        Instance().BindByPribevanFacebook(false);
    }

    public void BindByPribevanFacebook(boolean isRebind) {
        Instance().BindByPribevanFacebook(new String[]{"public_profile"}, isRebind);
    }

    public void BindByPribevanFacebook(String[] scope, boolean isRebind) {
        Instance().BindBySNS(16, 0, scope);
    }

    public void UnBindPribevanFacebook(String[] scope) {
        Instance().UnBindSNS(16, new String[]{"public_profile"});
    }

    /**
     * Passing true for loginExistAccount makes LoginBySNS go to the platform sign-in even when IDs
     * are stored; the Apple and Twitter logins below do the same.
     */
    public void LoginByGooglePlay() {
        Instance().LoginBySNS(3, true);
    }

    public void BindByGooglePlay() {
        Instance().BindBySNS(3, 0);
    }

    public void UnBindGooglePlay() {
        Instance().UnBindSNS(3, null);
    }

    public void BindByApple() {
        Instance().BindBySNS(23, 0);
    }

    public void UnBindApple() {
        Instance().UnBindSNS(23, null);
    }

    public void LoginByApple() {
        Instance().LoginBySNS(23, true);
    }

    public void LoginByTwitter() {
        Instance().LoginBySNS(6, true);
    }

    public void BindByTwitter() {
        Instance().BindBySNS(6, 0);
    }

    public void UnBindTwitter() {
        Instance().UnBindSNS(6, null);
    }

    //------------------------------Start MobileMailAccount------------------------------
    public void LoginByMobileMailAccount(String email, String password) {
        // Email and password become the login parameters of the type 19 platform.
        LoginBySNS(19, true, new Object[]{email, password});
    }

    public void BindByMobileMailAccount(String email, String password) {
        BindBySNS(19, 0, new String[]{email, password});
    }

    public void UnBindMobileMailAccount(String oldEmail, String oldPassword) {
        UnBindSNS(19, new String[]{oldEmail, oldPassword});
    }

    public void ModifyMobileMailAccountPassword(String email, String oldPassword, String newPassword) {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD,
                new String[]{Instance().GetDeviceID(), email, oldPassword, newPassword});
    }

    /**
     * Needs the same session and passkey that GetLoginState checks; otherwise it only shows a
     * toast.
     */
    public void ModifyMarsPassword(String oldPassword, String newPassword) {
        if (GetLoginSession() != null && !GetLoginSession().equals("") && GetPassKey() != null && !GetPassKey().equals(""))
            NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_MODIFY_PLAYERID_PASSWORD,
                    new String[]{oldPassword, newPassword});
        else
            UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
    }
    //------------------------------End MobileMailAccount------------------------------

    public void LoginByPlayerIDWithPassword(String playerID, String password) {
        // Format checks run before anything is sent. On success the password is kept in
        // InputPassword for SetOnClickPassword, and the type 13 login starts with
        // loginExistAccount true.
        if (!UjTools.CheckPlayerIdFormat(playerID)) {
            UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
        } else if (!UjTools.CheckPasswordFormat(password)) {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
        } else {
            InputPassword = password;
            Instance().LoginBySNS(13, true, new String[]{playerID, password});
        }
    }

    public void LoginByUsername() {
        // Sends the stored player ID as the sns ID with type 0, bypassing the request-mode
        // dispatch.
        Instance().RequestHashedAccountIdBySns(0, GetPlayerID());
    }

    public void RequestResetAccount() {
        // Sends the stored account and player IDs, which may come from the system mirror.
        lastRequestResult = NetworkAgentMgr.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_RESET_ACCOUNT,
                new String[]{GetAccountID(), GetPlayerID()});
    }

    @SuppressLint("WrongConstant")
    public void RequestRestoreAccount() {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REGRET_RESET_ACCOUNT, new String[0]);
    }

    public boolean LoginBySNS(int acctType, boolean loginExistAccount) {
        return Instance().LoginBySNS(acctType, loginExistAccount, null);
    }

    /**
     * Sets request mode 0 before any platform sign-in, since RequestDispatcherSns reads the mode
     * to pick the follow-up request. Without the agreement check it goes through InnerLoginBySNS.
     * With the check on, stored IDs plus a false loginExistAccount trigger the agreement check
     * first, and every other case signs in on the platform directly. It always returns true.
     */
    public boolean LoginBySNS(int acctType, boolean loginExistAccount, Object[] param) {
        UjLog.LogInfo("LoginBySns " + acctType + " ," + loginExistAccount);
        requestMode = 0;

        if (!UjTools.IsAskUserRuleEnabled()) {
            InnerLoginBySNS(acctType, loginExistAccount, param);
        } else {
            if (HasInfoForLogin() && !loginExistAccount)
                RequestUserRuleStatusInner(acctType, false, param);
            else
                PlatformMgr.Instance().Get(acctType).Login(param);
        }

        return true;
    }

    /**
     * Same routing as LoginBySNS but with request mode 3, so the dispatcher asks for an existing
     * account.
     */
    public boolean LoginExistAccountBySNS(int acctType, boolean loginExistAccount, Object[] param) {
        UjLog.LogInfo("LoginExistAccountBySNS " + acctType + " ," + loginExistAccount);
        requestMode = 3;

        if (!UjTools.IsAskUserRuleEnabled()) {
            InnerLoginBySNS(acctType, loginExistAccount, param);
        } else {
            if (HasInfoForLogin() && !loginExistAccount)
                RequestUserRuleStatusInner(acctType, false, param);
            else
                PlatformMgr.Instance().Get(acctType).Login(param);
        }

        return true;
    }

    /**
     * Stored IDs with a fresh login reuse quick login instead of the platform; e.g. type 3 with
     * loginExistAccount true always reaches the platform.
     */
    public void InnerLoginBySNS(int acctType, boolean loginExistAccount, Object[] param) {
        if (HasInfoForLogin() && !loginExistAccount) {
            LoginByHashAccountId();
        } else {
            PlatformMgr.Instance().Get(acctType).Login(param);
        }
    }

    /**
     * Records the pending type, parameters and flag in UJConfirmAgreement, then checks agreements
     * before logging in. While the current second is past Mars_UserRule_UpdateTime it asks the
     * server and returns the send result; e.g. a never-stored time of 0 always asks. Otherwise, if
     * the player's agreed privacy or user-rule time is older than the latest update time, the
     * readme panel opens and no login happens. Exceptions are logged and give 0.
     */
    public int RequestUserRuleStatusInner(int acctType, boolean loginExistAccount, Object[] param) {
        try {
            UJConfirmAgreement.getInstance().setState(acctType, param, loginExistAccount);

            long localAgreedTime = PrefsDictionary.getInstance().getLong("Mars_UserRule_UpdateTime", 0L);
            if (System.currentTimeMillis() / 1000 > localAgreedTime) {
                UjLog.LogDebug("RequestUserRuleStatus - " + acctType);
                return NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_ASK_USER_RULE_INNER, null);
            }

            long privacyAgreedTime = PlayerDataStore.forPlayer(Instance().GetPlayerID()).getPrivacyTime(0L);
            long userAgreedTime = PlayerDataStore.forPlayer(Instance().GetPlayerID()).getUserRuleTime(0L);

            boolean checkPrivacy = UjTools.IsAskPrivacyEnabled() && privacyAgreedTime < UJConfirmAgreement.getInstance().getPrivacyUpdateTime();
            boolean checkUser = UjTools.IsAskUserRuleEnabled() && userAgreedTime < UJConfirmAgreement.getInstance().getUserUpdateTime();

            if (checkPrivacy || checkUser) {
                UjLog.LogDebug("_innerOpenUserCenterPanel, need reconfirm agreement.");
                MarsPlatform.OpenReadmePanel(checkUser, checkPrivacy, UJConfirmAgreement.getInstance().getUserRuleUrl(), UJConfirmAgreement.getInstance().getPrivacyUrl());
                return 0;
            }

            // Stored IDs go to passkey or quick login. Otherwise type 9 means one-click, and any
            // other type signs in on its platform.
            if (HasInfoForLogin()) {
                LoginByFIDO2(IsNewAccount());
            } else {
                if (acctType == 9)
                    Instance().InnerLoginByOneClick();
                else
                    Instance().InnerLoginBySNS(acctType, loginExistAccount, param);
            }

        } catch (Exception e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return 0;
    }

    /**
     * Answers from the cached agreement as message 1/26 while the current second is before
     * Mars_UserRule_UpdateTime; from that second on, equality included, the server is asked.
     */
    public void RequestUserRuleStatusOuter() {
        if (System.currentTimeMillis() / 1000 < PrefsDictionary.getInstance().getLong("Mars_UserRule_UpdateTime", Long.valueOf("0"))) {
            MarsMain.Instance().SendMessage("1", "26", new String[]{UJConfirmAgreement.getInstance().toJson()});
            return;
        }

        try {

            NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_ASK_USER_RULE_OUTER, null);
        } catch (Exception e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    /**
     * Routes a platform's sns ID by requestMode: 0 V2 login, 1 bind with the stored bind mode, 2
     * unbind, 3 existing-account login; other modes send nothing. Resetting to -1 afterwards means
     * a repeated call with no new request does nothing.
     */
    public void RequestDispatcherSns(final int acctType, String snsID) {
        if (GetRequestMode() == 0) {
            UjLog.LogInfo("[Sns] Request Login");
            Instance().RequestHashedAccountIdBySnsV2(acctType, snsID);
        } else if (GetRequestMode() == 1) {
            UjLog.LogInfo("[Sns] Request Bind");
            Instance().RequestBindPlatform(acctType, GetBindMode(), snsID);
        } else if (GetRequestMode() == 2) {
            UjLog.LogInfo("[Sns] Request UnBind");
            Instance().RequestUnBindPlatform(acctType, snsID);
        } else if (GetRequestMode() == 3) {
            UjLog.LogInfo("[Sns] Request Login Exist Account");
            Instance().RequestExistedHashedAccountIdBySns(acctType, snsID);
        }
        SetRequestMode(-1);
    }

    public void RequestHashedAccountIdByPlayerId(String playerId) {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_PLAYERID, new String[]{playerId});
    }

    /**
     * Older platform login request, sending the device ID, the type code as text and the sns ID.
     */
    public void RequestHashedAccountIdBySns(int acctType, String snsID) {
        UjLog.LogInfo("RequestHashedAccountIdBySns");
        lastRequestResult = NetworkAgentMgr.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORM,
                new String[]{GetDeviceID(), Integer.toString(acctType), snsID});
    }

    public void RequestHashedAccountIdBySnsV2(int acctType, String snsID) {
        UjLog.LogInfo("RequestHashedAccountIdBySnsV2");
        lastRequestResult = NetworkAgentMgr.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORMV2,
                new String[]{GetDeviceID(), Integer.toString(acctType), snsID});
    }

    public void RequestExistedHashedAccountIdBySns(int acctType, String snsID) {
        UjLog.LogInfo("RequestExistedHashedAccountIdBySns");
        lastRequestResult = NetworkAgentMgr.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_EXIST_PLATFORM,
                new String[]{GetDeviceID(), Integer.toString(acctType), snsID});
    }

    /**
     * bindMode is sent as text after the type code.
     */
    public void RequestBindPlatform(int acctType, int bindMode, String snsID) {
        lastRequestResult = NetworkAgentMgr.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_BINDPLATFORM,
                new String[]{GetDeviceID(), Integer.toString(acctType), Integer.toString(bindMode), snsID});
    }

    public void RequestUnBindPlatform(int acctType, String snsID) {
        lastRequestResult = NetworkAgentMgr.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UNBINDPLATFORM,
                new String[]{Integer.toString(acctType), snsID});
    }

    /**
     * Asks the game agent, as request 6, with the platform name.
     */
    public void GetIsBind(String platform) {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent, 6, new String[]{platform});
    }

    public void SetNickname(String account, String password) {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_NICKNAME_SET, new String[]{password});
    }

    /**
     * Request 5 on the game agent, carrying the account ID.
     */
    public void GetNickname(String accountID) {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent, 5, new String[]{accountID});
    }

    /**
     * Stores the bind mode only when it is 0, 1 or 2, then repeats the same work in the
     * three-argument overload with no parameters.
     */
    public boolean BindBySNS(int acctType, int bindMode) {
        UjLog.LogInfo("BindBySns " + acctType + " ," + bindMode);
        requestMode = 1;

        if (bindMode == 0 || bindMode == 1 || bindMode == 2) {
            SetBindMode(bindMode);
        } else {
            UjLog.LogInfo("Bind Never be here!");
        }
        return BindBySNS(acctType, bindMode, null);
    }

    /**
     * The bind runs through the platform's sign-in; RequestDispatcherSns later sends the bind
     * request because the mode is 1.
     */
    public boolean BindBySNS(int acctType, int bindMode, String[] param) {
        UjLog.LogInfo("BindBySns " + acctType + " ," + bindMode);
        requestMode = 1;

        if (bindMode == 0 || bindMode == 1 || bindMode == 2) {
            SetBindMode(bindMode);
        } else {
            UjLog.LogInfo("Bind Never be here!");
        }

        return PlatformMgr.Instance().Get(acctType).Login(param);
    }

    /**
     * Unbinding also signs in on the platform; mode 2 makes the dispatcher send the unbind request
     * with the returned sns ID.
     */
    public boolean UnBindSNS(int acctType, Object[] param) {
        requestMode = 2;

        return PlatformMgr.Instance().Get(acctType).Login(param);
    }

    /**
     * Shows a toast for each blocked state, and DUPLICATE and DIRTY also send message 1/23 with
     * codes 17 and 19. LOGIN_SUCCESS returns true, and so does REQUEST_ACCOUNT, which has no case.
     */
    public boolean CheckLoginState() {
        LoginState state = Instance().GetLoginState();

        switch (state) {
            case NOT_LOGIN: {
                UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
                return false;
            }
            case LOGIN_SUCCESS: {
                return true;
            }
            case DUPLICATE: {
                UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
                MarsMain.Instance().SendMessage("1", "23", new String[]{Integer.toString(17)});
                return false;
            }
            case DIRTY: {
                MarsMain.Instance().SendMessage("1", "23", new String[]{Integer.toString(19)});
                UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
                return false;
            }
        }

        return true;
    }

    /**
     * Types 1 and 16 share the Facebook name; when it is empty and the Facebook SDK has a current
     * profile, that name is stored and returned. Google falls back to a resource text, and types
     * without a case, including 9 and 13, get the guest text.
     */
    public String getPlatformDisplayName(int type) {
        String text = "";
        switch (type) {
            case 1:
            case 16:
                text = FacebookPlatform.GetFacebookDisplayName();
                if(text.equals("") && Profile.getCurrentProfile() != null){
                    FacebookPlatform.SetFacebookDisplayName(Profile.getCurrentProfile().getName());
                    text = FacebookPlatform.GetFacebookDisplayName();
                }
                break;

            case 6:
                text = TwitterPlatform.GetTwitterAccountDisplayName();
                break;

            case 3:
                if(!GooglePlatform.GetGoogleAccountDisplayName().isEmpty()){
                    text = GooglePlatform.GetGoogleAccountDisplayName();
                }
                else {
                    text = UjTools.GetStringResource("text_google_user");
                }
                break;

            case 22:
                text = UjTools.GetStringResource("text_dmm_user");
                break;

            case 23:
                text = ApplePlatform.GetAppleAccountDisplayName();
                break;

            default:
                text = UjTools.GetStringResource("text_guest");
                break;
        }

        return text;
    }

    /**
     * Exact string match against Logined_Mars_Url; a null argument throws NullPointerException.
     */
    public boolean CheckMatchLoginedMarsUrl(String besideMarsUrl) {
        if (besideMarsUrl.equals(PrefsDictionary.getInstance().getString("Logined_Mars_Url", "")))
            return true;
        return false;

    }
    public void SetImageMessageUploadURL(String value) {
        ConfigData.getInstance().setImageMessageUploadUrl(value);
        NetworkAgentMgr.getInstance().registerAgent(NetworkDefine.AgentID.ImageMessageUploadAgent, value);
    }

    public void SetImagePersonalUploadURL(String value) {
        ConfigData.getInstance().setImagePersonalUploadUrl(value);
        NetworkAgentMgr.getInstance().registerAgent(NetworkDefine.AgentID.ImagePersonalUploadAgent, value);
    }


    /**
     * Read from the store of the current player ID, so the flag follows whatever GetPlayerID
     * returns.
     */
    public boolean IsWaitingToReset() {
        return PlayerDataStore.forPlayer(GetPlayerID()).getBoolean("Mars_Account_Is_Waiting_To_Reset", false);
    }

    public void SetWaitingToReset(boolean checkResetInfo) {
        PlayerDataStore.forPlayer(GetPlayerID()).putBoolean("Mars_Account_Is_Waiting_To_Reset", checkResetInfo);
    }

    /**
     * Resets both mail verifiers; ClearMarsInfoForLogin calls it during the full reset.
     */
    private void resetMailVerifyStatus(){
        MoJoyMailVerify.Instance().ResetStatus();
        MailVerify.Instance().ResetStatus();

    }
}
