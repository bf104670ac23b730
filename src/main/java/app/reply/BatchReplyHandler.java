/*
 * Builds the encrypted form body for batched requests and applies the decrypted batch reply to the
 * SDK's shared singletons and static flags. getTransmitData adds common fields (pass keys, bundle
 * data, OS, setting version, SDK version, plugin type) to the caller's JSON, then encrypts and
 * URL-encodes it. onComplete hands the raw reply to handleBatchReply, which walks each sub-reply
 * under SVRCB and dispatches on its integer reply code. Code 12 carries client configuration,
 * fanned out to private apply helpers. Subclasses get their own result through reply and
 * handleResponse. Shared state is static or singleton, so the key order of sub-replies can change
 * what a later sub-reply sees.
 */
package app.reply;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GameCenterPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import app.data.PrefsDictionary;

import app.prefs.PrefsStore;
import app.data.PlayerDataStore;

import config.LogConfig;

import giftcode.GiftCodeManager;

import billing.GoogleBillingManager;

import app.passkey2.ItriUserSideApi;
import app.passkey2.PasskeyManager;

import com.pribevan.mars.core.SocialMedia.SocialMedia;

import logreport.MarsLogReporter;

import app.twitter.TwitterShare;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.net.task.NetTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses choose which sub-reply they receive by setting successReply and handleUnknownReply,
 * and read it from reply when handleResponse is called. All other known codes are applied here
 * without reaching the subclass.
 */
public abstract class BatchReplyHandler extends NetTaskHandler {

    /**
     * Called for code 1251 with its PGS_Data object. It always stores PGSID, but binds the PGS
     * login only for a client with no account or player ID. Binding may go through a confirmation
     * dialog first.
     */
    private void handlePgsData(final JSONObject object) {
        // PGS_UID is written whether or not binding follows, so a logged-in client still records
        // the ID.
        if (object.has("PGSID")) {
            PrefsDictionary.getInstance().putString("PGS_UID", object.optString("PGSID"));
        }

        // Both IDs must be empty; a client that already has either one keeps its identity and
        // skips applyLoginBinding entirely.
        if (LoginMgr.Instance().GetAccountID().equals("") &&
                LoginMgr.Instance().GetPlayerID().equals("")) {
            // This flag is set from PGSConfirmSyncData in a code-12 sub-reply, so if that
            // sub-reply comes later in the batch or is absent, the earlier value decides here.
            if (MarsDefine.PGS_CONFIRM_SYNC_DATA) {
                final UjMaterialAlertDialog.AlertDialogEvent aConfirm = new UjMaterialAlertDialog.AlertDialogEvent() {

                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                        // Only the positive button binds; the neutral (cancel) button leaves the
                        // client unbound, and nothing here asks again.
                        if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                            applyLoginBinding(object);
                        }
                    }
                };

                String sTitle = UjTools.GetStringResource("end_msg_title");
                String sDesc = UjTools.GetStringResource("confirm_pgs_sync_data_message");
                UjMaterialAlertDialog.getInstance()
                        .createAlert(sTitle, sDesc, aConfirm)
                        .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                        .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                        .show();
            } else {
                // With no confirmation configured, binding happens at once, before
                // handleBatchReply goes on to call handleResponse for the 1251 sub-reply.
                applyLoginBinding(object);
            }
        }
    }

    private void updateMoJoyMailStatus(JSONObject object) {
        MoJoyMailVerify.Instance().UpdateStatusData(object);
    }

    /**
     * Only the value "1" enables the flag and any other string disables it, while a missing key
     * leaves the static unchanged.
     */
    private void applyClientSpecialCase(JSONObject aJsonObj) {
        try {
            JSONObject clientSpecialCase = aJsonObj.getJSONObject("clientSpecialCase");

            if (clientSpecialCase.has("Use_Pribevan_Facebook")) {
                MarsDefine.USE_PRIBEVAN_FACEBOOK = clientSpecialCase.getString("Use_Pribevan_Facebook").equals("1");
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Copies linked social-account details from bindSnsData into the platform classes, one
     * platform key at a time. A value that is not an object throws, so platforms already handled
     * stay applied and the rest are skipped.
     */
    private void bindSnsAccounts(JSONObject aJsonObj) {
        try {
            JSONObject bindSnsData = aJsonObj.getJSONObject("bindSnsData");
            Iterator iterator = bindSnsData.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONObject platformInfo = bindSnsData.getJSONObject(key);
                switch (key) {
                    // Both Facebook keys feed the same fields, and each field is filled only while
                    // empty, so whichever key the iterator yields first wins for each field.
                    case "_UJ_FB_":
                    case "_FB_": {
                        // Each field is filled independently and only when empty. For example, a
                        // local UID of "A" and a server uid of "B" leave the UID as "A", while an
                        // empty display name is still filled. The Sys setter gets the same value.
                        if (FacebookPlatform.GetFacebookUID().equals("")) {
                            if (platformInfo.has("uid")) {
                                FacebookPlatform.SetFacebookUID(platformInfo.get("uid").toString());
                                FacebookPlatform.SetSysFacebookUID(platformInfo.get("uid").toString());
                            }
                        }
                        if (FacebookPlatform.GetFacebookDisplayName().equals("")) {
                            if (platformInfo.has("displayName")) {
                                FacebookPlatform.SetFacebookDisplayName(platformInfo.get("displayName").toString());
                                FacebookPlatform.SetSysFacebookDisplayName(platformInfo.get("displayName").toString());
                            }
                        }
                        if (FacebookPlatform.GetFacebookPhotoUri().equals("")) {
                            if (platformInfo.has("photoURL")) {
                                FacebookPlatform.SetFacebookPhotoUri(platformInfo.get("photoURL").toString());
                                FacebookPlatform.SetSysFacebookPhotoUri(platformInfo.get("photoURL").toString());
                            }
                        }
                        break;
                    }
                    case "_GO_": {
                        if (GooglePlatform.GetGoogleAccountUID().equals("")) {
                            if (platformInfo.has("uid")) {
                                GooglePlatform.SetGoogleAccountUID(platformInfo.get("uid").toString());
                                GooglePlatform.SetSysGoogleAccountUID(platformInfo.get("uid").toString());
                            }
                        }
                        if (GooglePlatform.GetGoogleAccountDisplayName().equals("")) {
                            if (platformInfo.has("displayName")) {
                                GooglePlatform.SetGoogleAccountDisplayName(platformInfo.get("displayName").toString());
                                GooglePlatform.SetSysGoogleAccountDisplayName(platformInfo.get("displayName").toString());
                            }
                        }
                        if (GooglePlatform.GetGoogleAccountPhotoUri().equals("")) {
                            if (platformInfo.has("photoURL")) {
                                GooglePlatform.SetGoogleAccountPhotoUri(platformInfo.get("photoURL").toString());
                                GooglePlatform.SetSysGoogleAccountPhotoUri(platformInfo.get("photoURL").toString());
                            }
                        }
                        break;
                    }
                    case "_TW_": {
                        if (TwitterPlatform.GetTwitterAccountUID().equals("")) {
                            if (platformInfo.has("uid")) {
                                TwitterPlatform.SetTwitterAccountUID(platformInfo.get("uid").toString());
                                TwitterPlatform.SetSysTwitterAccountUID(platformInfo.get("uid").toString());
                            }
                        }
                        if (TwitterPlatform.GetTwitterAccountDisplayName().equals("")) {
                            if (platformInfo.has("displayName")) {
                                TwitterPlatform.SetTwitterAccountDisplayName(platformInfo.get("displayName").toString());
                                TwitterPlatform.SetSysTwitterAccountDisplayName(platformInfo.get("displayName").toString());
                            }
                        }
                        if (TwitterPlatform.GetTwitterAccountPhotoURL().equals("")) {
                            if (platformInfo.has("photoURL")) {
                                TwitterPlatform.SetTwitterAccountPhotoURL(platformInfo.get("photoURL").toString());
                                TwitterPlatform.SetSysTwitterAccountPhotoURL(platformInfo.get("photoURL").toString());
                            }
                        }
                        break;
                    }
                    // Unlike the branches above, Game Center and Apple values overwrite any local
                    // value unconditionally, and no photo is read for them.
                    case "_GC_": {
                        if (platformInfo.has("uid")) {
                            GameCenterPlatform.SetGameCenterAccountUID(platformInfo.get("uid").toString());
                        }
                        if (platformInfo.has("displayName")) {
                            GameCenterPlatform.SetGameCenterDisplayName(platformInfo.get("displayName").toString());
                        }
                        break;
                    }

                    case "_APPLE_": {
                        if (platformInfo.has("uid")) {
                            ApplePlatform.SetAppleUserID(platformInfo.get("uid").toString());
                        }
                        if (platformInfo.has("displayName")) {
                            ApplePlatform.SetAppleDisplayName(platformInfo.get("displayName").toString());
                        }
                        break;
                    }
                    // Unknown platform keys are ignored without error.
                    default: {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * setDebugMode is called whenever the object exists, so leaving out "billing" turns billing
     * debug mode off through the "0" default; only "1" turns it on.
     */
    private void applyClientDetailLogConfig(JSONObject aJsonObj) {
        try {
            JSONObject clientDetailLogConfig = aJsonObj.getJSONObject("clientDetailLogConfig");

            boolean enableBillingLog = clientDetailLogConfig.optString("billing", "0").equals("1");
            GoogleBillingManager.getInstance().setDebugMode(enableBillingLog);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Rebuilds the platform priority order with high-priority IDs first, then the rest, each group
     * in the order keys() yields. For example, values "3","1","5" where only 5 is high priority
     * give [5, 3, 1]. Duplicates are kept, and the raw JSON is persisted afterwards.
     */
    private void applyPlatformList(JSONObject aJsonObj) {
        try {
            JSONObject platformJson = aJsonObj.getJSONObject("platform");
            Iterator<String> platformKeyIterator = platformJson.keys();

            ArrayList<Integer> highPriorityList = new ArrayList<>();
            ArrayList<Integer> defaultPriorityList = new ArrayList<>();

            while (platformKeyIterator.hasNext()) {
                String key = platformKeyIterator.next();
                // The value, not the key, carries the platform ID; UISwitchStringToInt turns it
                // into an int.
                int platformId = UjTools.UISwitchStringToInt(platformJson.getString(key));

                if (UjTools.IsHighPriorityPlatform(platformId)) {
                    highPriorityList.add(platformId);
                } else {
                    defaultPriorityList.add(platformId);
                }
            }

            // The shared list is cleared only after the loop finishes, so a JSONException while
            // reading values leaves the previous order and the stored platform JSON untouched.
            MarsDefines.getPlatformPriorityOrder().clear();
            MarsDefines.getPlatformPriorityOrder().addAll(highPriorityList);
            MarsDefines.getPlatformPriorityOrder().addAll(defaultPriorityList);

            PrefsStore.getInstance().updatePlatform(platformJson);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Replaces the enabled menu list with the distinct IDs from the menu object. This list is
     * cleared before the loop, so a JSONException partway leaves it partly filled and the menu
     * JSON unsaved.
     */
    private void applyUserMenuList(JSONObject aJsonObj) {
        try {
            JSONObject menuListJson = aJsonObj.getJSONObject("menu");
            Iterator<String> menuListKeyIterator = menuListJson.keys();

            MarsDefines.getEnabledPlatforms().clear();
            while (menuListKeyIterator.hasNext()) {
                String key = menuListKeyIterator.next();

                // 14 is the FIDO2 menu entry
                if (UjTools.UISwitchStringToInt(menuListJson.getString(key)) == 14 &&
                        !PasskeyManager.getInstance().isPasskeySupported()) {
                    UjLog.LogInfo("[DoUpdateEnabledUserMenuList] Skip add FIDO2 menu, device not support FIDO2");
                    continue;
                }

                // The contains check keeps the list free of duplicates; the value is converted
                // again on each use rather than held in a local.
                if (!MarsDefines.getEnabledPlatforms().contains(UjTools.UISwitchStringToInt(menuListJson.getString(key)))) {
                    MarsDefines.getEnabledPlatforms().add(UjTools.UISwitchStringToInt(menuListJson.getString(key)));
                }
            }

            // The stored JSON still includes any FIDO2 entry skipped above; only the in-memory
            // list is filtered by device support.
            PrefsStore.getInstance().updateMenu(menuListJson);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * The whole login object is passed, not only its FIDO2VerifyStatus member.
     */
    private void applyFido2Status(JSONObject aJsonObj) {
        PasskeyManager.getInstance().checkVerifyStatus(aJsonObj);
    }

    /**
     * Used for code 51. The stored keys are what putPassKey sends back on the next request. A
     * sub-reply without "keys" leaves the current pass key in place.
     */
    private void savePassKey(JSONObject aJsonObj) {
        try {
            if (aJsonObj.has("keys")) {
                LoginMgr.Instance().SetPassKey(aJsonObj.getString("keys"));
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Applies account linking from a login-type object. The IDs are set first, then each optional
     * section in a fixed order. A JSONException in one section, such as a bindPlatform value that
     * is not an object, skips every section after it.
     */
    private void applyLoginBinding(JSONObject aJsonObj) {
        try {
            // Both keys are required; a reply with only one of them changes neither ID. The PGS ID
            // is then stored against the linked player.
            if (aJsonObj.has("LinkedAccountId") && aJsonObj.has("LinkedPlayerId")) {
                LoginMgr.Instance().SetAccountID(aJsonObj.optString("LinkedAccountId"));
                LoginMgr.Instance().SetPlayerID(aJsonObj.optString("LinkedPlayerId"));
                if (aJsonObj.has("PGSID")) {
                    PlayerDataStore.forPlayer(aJsonObj.optString("LinkedPlayerId")).setPgsId(aJsonObj.optString("PGSID"));
                }
            }

            if (aJsonObj.has("bindPlatform")) {
                LoginMgr.Instance().SetBindPlatformList(aJsonObj.getJSONObject("bindPlatform"));
            }

            if (aJsonObj.has("bindSnsData")) {
                // bindSnsAccounts receives the whole object and reads bindSnsData itself.
                bindSnsAccounts(aJsonObj);
            }

            if (aJsonObj.has("pwd_version")) {
                LoginMgr.Instance().SetPasswordVersion(aJsonObj.optString("pwd_version"));
            }

            if (aJsonObj.has("TelephoneVerifyStatus")) {
                // Status objects are nested here, while codes 89, 1221 and 1301 pass the whole
                // sub-reply to the same updaters.
                updateTelephoneVerifyStatus(aJsonObj.getJSONObject("TelephoneVerifyStatus"));
            }

            if (aJsonObj.has("MailVerifyStatus")) {
                updateMailVerifyStatus(aJsonObj.getJSONObject("MailVerifyStatus"));
            }

            if (aJsonObj.has("MoJoyMailVerifyStatus")) {
                updateMoJoyMailStatus(aJsonObj.getJSONObject("MoJoyMailVerifyStatus"));
            }

            if (aJsonObj.has("FIDO2VerifyStatus")) {
                applyFido2Status(aJsonObj);
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Rebuilds the fan page map by matching key names, skipping empty URLs, then persists the raw
     * JSON. If exactly one page remains, it becomes FAN_PAGE_URL. In a code-12 sub-reply this runs
     * after applySettings, so a single fan page replaces the FanPageURL setting.
     */
    private void applyFanPages(JSONObject aJsonObj) {
        try {
            JSONObject fanPagesJson = aJsonObj.getJSONObject("fanpages");
            Iterator<String> fanPagesKeyIterator = fanPagesJson.keys();
            MarsDefines.getFanPageMap().clear();

            while (fanPagesKeyIterator.hasNext()) {
                String key = fanPagesKeyIterator.next();

                // Matching is by substring and checked in this order, so a key containing both
                // "Facebook" and "Twitter" fills the Facebook slot. A later key for the same slot
                // overwrites the earlier one.
                if ((key.contains("Facebook")) && (!fanPagesJson.getString(key).isEmpty())) {
                    MarsDefines.getFanPageMap().put(0x02, fanPagesJson.getString(key));
                } else if ((key.contains("NaverCafe")) && (!fanPagesJson.getString(key).isEmpty())) {
                    MarsDefines.getFanPageMap().put(0x00, fanPagesJson.getString(key));
                } else if ((key.contains("Twitter")) && (!fanPagesJson.getString(key).isEmpty())) {
                    MarsDefines.getFanPageMap().put(0x01, fanPagesJson.getString(key));
                }
            }

            PrefsStore.getInstance().updateFanPages(fanPagesJson);

            // For example, {"FacebookPage":"u1","TwitterPage":""} leaves one entry, so
            // FAN_PAGE_URL becomes "u1"; with two or zero entries, FAN_PAGE_URL keeps its previous
            // value.
            if (MarsDefines.getFanPageMap().size() == 1) {
                Map.Entry onlyItem = (Map.Entry) MarsDefines.getFanPageMap().entrySet().iterator().next();
                MarsDefine.FAN_PAGE_URL = (String) onlyItem.getValue();
            }

        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Rebuilds MarsDefines' disabled-platforms list from the management object's values. Each ID
     * is added once, and entry 14 is skipped when the device lacks passkey support. The raw JSON
     * is persisted only if the whole loop succeeds.
     */
    private void applyManagementList(JSONObject aJsonObj) {
        try {
            JSONObject managementListJson = aJsonObj.getJSONObject("management");
            Iterator<String> managementListKeyIterator = managementListJson.keys();

            MarsDefines.getDisabledPlatforms().clear();
            while (managementListKeyIterator.hasNext()) {
                String key = managementListKeyIterator.next();
                int menuItemId = UjTools.UISwitchStringToInt(managementListJson.getString(key));

                // The duplicate check runs before the FIDO2 check, so an unsupported 14 is logged
                // and skipped each time it appears.
                if (!MarsDefines.getDisabledPlatforms().contains(UjTools.UISwitchStringToInt(managementListJson.getString(key)))) {
                    if (menuItemId == 14 &&
                            !PasskeyManager.getInstance().isPasskeySupported()) {
                        UjLog.LogInfo("[DoUpdateEnabledManagementMenuList] Skip add FIDO2 menu, device not support FIDO2");
                        continue;
                    }
                    MarsDefines.getDisabledPlatforms().add(UjTools.UISwitchStringToInt(managementListJson.getString(key)));
                }
            }

            PrefsStore.getInstance().updateManagement(managementListJson);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Reads the FIDO2 settings object. Each part is applied only when present, so a missing part
     * leaves the earlier API map or config in place. A settings value that is not an object throws
     * and applies nothing.
     */
    private void applyItriFido2Settings(JSONObject aJsonObj) {
        try {
            // Extract ITRI_FIDO2Settings object from root JSON
            JSONObject itriFido2Settings = aJsonObj.getJSONObject("ITRI_FIDO2Settings");

            // Extract rpID
            final String rpID = itriFido2Settings.optString("rpID", "");

            // Extract userSideAPIURL object and initialize the API map
            JSONObject userSideAPIURL = itriFido2Settings.optJSONObject("usersideApiUrl");
            // optJSONObject returns null both when the key is absent and when the value is not an
            // object, so both cases take the error log.
            if (userSideAPIURL != null) {
                ItriUserSideApi.initApiMap(userSideAPIURL);
            } else {
                UjLog.LogErr("[ITRI FIDO2] userSideAPIURL is null");
            }

            // Extract and parse Fido2Config object
            JSONObject configString = itriFido2Settings.optJSONObject("config");
            if (configString != null) {
                UjLog.LogDebug("[ITRI FIDO2] config: " + configString);
                // The static config is replaced only when a config object is sent; otherwise the
                // previous fido2Config stays.
                ItriUserSideApi.fido2Config = ItriUserSideApi.Fido2Config.fromJson(configString);
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Copies recognized setting keys into MarsDefine statics and ignores unknown ones. A
     * non-numeric value for an int key throws, leaving keys handled before it applied and skipping
     * persistence.
     */
    private void applySettings(JSONObject aJsonObj) {
        try {
            JSONObject settingsJson = aJsonObj.getJSONObject("setting");
            Iterator<String> settingsKeyIterator = settingsJson.keys();

            while (settingsKeyIterator.hasNext()) {
                String key = settingsKeyIterator.next();
                switch (key) {
                    case "TermsOfServices":
                        MarsDefine.ENABLE_ASK_USERRULE = settingsJson.getInt(key);
                        break;
                    case "PrivacyPolicy":
                        MarsDefine.ENABLE_ASK_PRIVACY = settingsJson.getInt(key);
                        break;
                    case "AgreementCountDown":
                        MarsDefine.AGREEMENT_COUNTDOWN = settingsJson.getInt(key);
                        break;
                    case "FanPageURL":
                        // A single entry from the fanpages object, applied later in the same
                        // code-12 sub-reply, overwrites this value.
                        MarsDefine.FAN_PAGE_URL = settingsJson.getString(key);
                        break;
                    case "NewsURL":
                        MarsDefine.NEWS_URL = settingsJson.getString(key);
                        break;
                    case "FaqURL":
                        MarsDefine.FAQ_URL = settingsJson.getString(key);
                        break;
                    case "MailVerifyCodeReSendTime":
                        MarsDefine.MAIL_VERIFYCODE_RESEND_TIME = settingsJson.getInt(key);
                        break;
                    default:
                        break;
                }
            }

            PrefsStore.getInstance().updateSettings(settingsJson);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * For example, a threshold of 4 sets Debug_Threshold to 5, while 5, 0 or any value outside 3,
     * 4, 6 and 7 falls to the default of 2. A missing or non-numeric value throws before the
     * switch and leaves the level unchanged.
     */
    private void applyClientLogThreshold(JSONObject aJsonObj) {
        try {
            int threshold = aJsonObj.getInt("clientLogThreshold");
            // Maps the server threshold onto the local log level
            switch (threshold) {
                case 3:
                    LogConfig.Debug_Threshold = 6;
                    break;
                case 4:
                    LogConfig.Debug_Threshold = 5;
                    break;
                case 6:
                    LogConfig.Debug_Threshold = 4;
                    break;
                case 7:
                    LogConfig.Debug_Threshold = 3;
                    break;
                default:
                    LogConfig.Debug_Threshold = 2;
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * The language code is set first, so it is applied even if a later object is missing. The
     * three lists are applied in order, and a missing list stops the ones after it; for example,
     * an absent reviseFormatList leaves the area codes set but the format and rule lists
     * untouched.
     */
    private void applyTelephoneVerifyConfig(JSONObject aJsonObj) {
        try {
            TelephoneVerify.Instance().SetLanguageCode(UjTools.GetSDKLanguage());
            TelephoneVerify.Instance().SetServerAreaCodeList(aJsonObj.getJSONObject("areaCodeList"));
            TelephoneVerify.Instance().SetReviseFormatList(aJsonObj.getJSONObject("reviseFormatList"));
            TelephoneVerify.Instance().SetVerifyPhoneNumberRule(aJsonObj.getJSONObject("verifyPhoneNumberRule"));
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Receives either the nested TelephoneVerifyStatus object from applyLoginBinding or a whole
     * code-89 sub-reply.
     */
    private void updateTelephoneVerifyStatus(JSONObject aJsonObj) {
        TelephoneVerify.Instance().UpdateStatusData(aJsonObj);
    }

    /**
     * The URL list is logged and stored as sent, with no check on its entries.
     */
    private void applyUserRuleUrls(JSONObject aJsonObj) {
        try {
            JSONObject userReadUrl = aJsonObj.getJSONObject("UserRuleURLList");
            UjLog.LogDebug("[Update UserRuleURLList] items : " + userReadUrl.toString());
            PrefsStore.getInstance().updateUserRuleUrlList(userReadUrl);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Receives either the nested MailVerifyStatus object or a whole code-1221 sub-reply.
     */
    private void updateMailVerifyStatus(JSONObject aJsonObj) {
        MailVerify.Instance().UpdateStatusData(aJsonObj);
    }

    /**
     * Stored as sent; a value that is not an object throws and nothing is stored.
     */
    private void applyPrivacyUrls(JSONObject aJsonObj) {
        try {
            JSONObject privacyUrl = aJsonObj.getJSONObject("PrivacyURLList");
            PrefsStore.getInstance().updatePrivacyUrlList(privacyUrl);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    //--------------------------------------------------------------------------------------------//

    public JSONObject reply;
    protected int failReply = -99;
    /**
     * Subclasses set this to the reply code whose object becomes reply and triggers handleResponse.
     * Code 51 is consumed before any success check, so a value of 51 never fires.
     */
    protected int successReply = -999;
    /**
     * When true, a sub-reply with an unlisted code becomes reply and calls handleResponse. When false,
     * it is dropped.
     */
    protected boolean handleUnknownReply = false;

    /**
     * contentType is passed straight to NetTaskHandler.
     */
    public BatchReplyHandler(int contentType) {
        super(contentType);
    }

    /**
     * Adds the shared fields to the caller's own reqData, replacing any values under the same
     * keys. It then encrypts the whole JSON and returns a form body of the shape
     * p=<encrypted>&e=<proto>.
     */
    public String getTransmitData(JSONObject reqData) {
        putPassKey(reqData);
        putBundleVersion(reqData);
        putBundleName(reqData);
        putOs(reqData);
        putSettingVersion(reqData);
        putMarsVersion(reqData);
        putPluginType(reqData);

        String sTemp = reqData.toString();
        // The request carries the pass keys, so only its size is logged
        UjLog.LogInfo("ReqData length : " + sTemp.length());

        StringBuilder transData = new StringBuilder("");
        try {
            transData.append("p=");
            // Both values are URL-encoded so they survive as form fields; Java guarantees UTF-8
            // support, so the catch below is not expected to run.
            transData.append(URLEncoder.encode(NetworkDefine.En_EncryptString(sTemp), "UTF-8"));
            transData.append("&");
            transData.append("e=");
            transData.append(URLEncoder.encode(NetworkDefine.En_ProtoString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            exception = "LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString();
            System.out.println(exception);
        }
        return transData.toString();
    }

    /**
     * responseText is overwritten with the decrypted text, so this must receive the raw reply.
     * onComplete passes the field itself, which is then replaced. Sub-replies are handled in key
     * order, and a JSONException in any of them ends the whole batch, with earlier ones left
     * applied.
     */
    public void handleBatchReply(String strInfo){

        // responseText now holds the decrypted JSON, which subclasses later see through that
        // field.
        responseText = NetworkDefine.Decrypt_Reply(strInfo);

        // The reply carries keys and API secrets, so only its size is logged
        UjLog.LogInfo("DoHandleBatchReply length : " + (responseText == null ? 0 : responseText.length()));

        try {
            JSONObject jsonObj = new JSONObject(responseText);
            // A reply without an SVRCB object throws here, so nothing in the batch is applied.
            JSONObject replyJson = jsonObj.getJSONObject("SVRCB");

            Iterator keys = replyJson.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (!replyJson.has(key)) {
                    continue;
                }
                // Each member must itself be an object with an int "reply"; a member that is not
                // an object stops the loop through the JSONException handler.
                JSONObject oneReply = replyJson.getJSONObject(key);

                if (oneReply.getInt("reply") == 51){
                    // Pass keys are saved for putPassKey to send with the next request.
                    savePassKey(oneReply);
                    continue;
                }

                if (oneReply.getInt("reply") == 12) {
                    // The status is marked as replied before the status check, so a failed setting
                    // reply still counts as replied.
                    MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_REPLYED;
                    // A non-zero status returns from the whole method, so no sub-reply after this
                    // one in key order is handled and handleResponse is not called.
                    if (Integer.parseInt(oneReply.getString("status")) != 0) {
                        return;
                    }

                    if (oneReply.has("gameid")) {
                        LoginMgr.Instance().SetGameID(oneReply.getString("gameid"));
                    }

                    if (oneReply.has("setting")) {
                        // Settings run before fan pages, so the FAN_PAGE_URL set here can be
                        // replaced by applyFanPages.
                        applySettings(oneReply);
                    }

                    if (oneReply.has("menu")){
                        // Menu and management lists each filter entry 14 on passkey support
                        // separately.
                        applyUserMenuList(oneReply);
                    }

                    if (oneReply.has("platform")){
                        applyPlatformList(oneReply);
                    }

                    if (oneReply.has("management")) {
                        applyManagementList(oneReply);
                    }

                    if (oneReply.has("fanpages")) {
                        applyFanPages(oneReply);
                    }

                    if (oneReply.has("socialMedia")) {
                        SocialMedia.getInstance().loadLinks(oneReply.getJSONObject("socialMedia"));
                    }

                    if (oneReply.has("version")) {
                        // The stored version is what putSettingVersion sends on the next request.
                        PrefsStore.getInstance().updateSettingVersion(oneReply.getLong("version"));
                    }

                    if (oneReply.has("twitterSettings")) {
                        // Each credential defaults to an empty string, and all five are passed
                        // together, so a missing key clears that credential.
                        JSONObject twitterSettings = oneReply.getJSONObject("twitterSettings");
                        String twitterApiKey = twitterSettings.optString("apiKey", "");
                        String twitterApiKeySecret = twitterSettings.optString("apiKeySecret", "");
                        String twitterAccessToken = twitterSettings.optString("accessToken", "");
                        String twitterAccessTokenSecret = twitterSettings.optString("accessTokenSecret", "");
                        String twitterCallbackURL = twitterSettings.optString("callbackURL", "");
                        TwitterShare.getInstance().setCredentials(
                                twitterApiKey,
                                twitterApiKeySecret,
                                twitterAccessToken,
                                twitterAccessTokenSecret,
                                twitterCallbackURL);
                    }

                    if (oneReply.has("dssSettings")) {
                        // All four URLs are always set, so a key left out of dssSettings replaces
                        // any earlier URL with "".
                        JSONObject dssSettings = oneReply.getJSONObject("dssSettings");
                        String dssUploadURL = dssSettings.optString("uploadURL", "");
                        String dssDownloadURL = dssSettings.optString("downloadURL", "");
                        String personalImageUploadURL = dssSettings.optString("personal_image_uploadURL", "");
                        String messageImageUploadURL = dssSettings.optString("message_image_uploadURL", "");
                        LoginMgr.Instance().SetDSSUploadURL(dssUploadURL);
                        LoginMgr.Instance().SetDSSDownloadURL(dssDownloadURL);
                        LoginMgr.Instance().SetImagePersonalUploadURL(personalImageUploadURL);
                        LoginMgr.Instance().SetImageMessageUploadURL(messageImageUploadURL);
                    }

                    if (oneReply.has("siwaSettings")) {
                        JSONObject siwaSettings = oneReply.getJSONObject("siwaSettings");
                        // A missing loginURL sets the login URL to "".
                        String appleLoginURL = siwaSettings.optString("loginURL", "");
                        ApplePlatform.Instance().SetLoginURL(appleLoginURL);

                    }

                    if (oneReply.has("areaCodeList")) {
                        // The flag is set before the config is parsed, so it stays true even if
                        // applyTelephoneVerifyConfig fails partway.
                        TelephoneVerify.Instance().SetServerVerifyDataStatus(true);
                        applyTelephoneVerifyConfig(oneReply);
                    }

                    if (oneReply.has("client_ui_type")) {
                        MarsDefine.CLIENT_UI_TYPE = oneReply.optInt("client_ui_type");
                    }

                    if (oneReply.has("eula_default_key")) {
                        PrefsStore.getInstance().updateEulaDefaultKey(oneReply.optString("eula_default_key", ""));
                    }

                    if (oneReply.has("UserRuleURLList")) {
                        applyUserRuleUrls(oneReply);
                    }

                    if (oneReply.has("PrivacyURLList")) {
                        applyPrivacyUrls(oneReply);
                    }

                    // Plugin type 3 is the Unreal plugin
                    if (oneReply.has("marsLogReport") && MarsMain.Instance().GetPluginType() != 3) {
                        UjLog.LogDebug("[MarsLogReporter] is not unreal plugin. SetLogReportConfig");
                        // The whole sub-reply is passed, not only its marsLogReport member.
                        MarsLogReporter.getInstance().setLogReportConfig(oneReply);
                    }

                    if (oneReply.has("clientLogThreshold")) {
                        applyClientLogThreshold(oneReply);
                    }

                    if (oneReply.has("clientDetailLogConfig")) {
                        applyClientDetailLogConfig(oneReply);
                    }

                    if (oneReply.has("clientSpecialCase")) {
                        applyClientSpecialCase(oneReply);
                    }

                    if (oneReply.has("gift_code_config")) {
                        GiftCodeManager.getInstance().parseConfig(oneReply.getJSONObject("gift_code_config"));
                    }

                    if (oneReply.has("PGSConfirmSyncData")) {
                        // handlePgsData reads this flag for code 1251, so it only takes effect if
                        // this sub-reply comes first in the batch or in an earlier reply.
                        MarsDefine.PGS_CONFIRM_SYNC_DATA = oneReply.getString("PGSConfirmSyncData").equals("1");
                    }

                    if (oneReply.has("IsUJLoginUI")) {
                        // Only "1" counts as true; any other string, including "true", sets false.
                        boolean bIsUJLoginUI = oneReply.getString("IsUJLoginUI").equals("1");
                        LoginMgr.Instance().SetIsUJLoginUI(bIsUJLoginUI);
                    }

                    if (oneReply.has("IsUJDeleteUI")) {
                        boolean bIsUJDeleteUI = oneReply.getString("IsUJDeleteUI").equals("1");
                        LoginMgr.Instance().SetIsUJDeleteUI(bIsUJDeleteUI);
                    }

                    // The FIDO2 settings are parsed whenever ITRI_FIDO2Enabled is present, even
                    // when its value is not "1".
                    if (oneReply.has("ITRI_FIDO2Enabled")) {
                        MarsDefine.ENABLE_ITRI_FIDO2 = oneReply.getString("ITRI_FIDO2Enabled").equals("1");
                        if (oneReply.has("ITRI_FIDO2Settings")) {
                            applyItriFido2Settings(oneReply);
                        }
                    }

                    if (oneReply.has("enablePasswordManager")) {
                        MarsDefine.USE_PASSWORD_MANAGER = oneReply.getString("enablePasswordManager").equals("1");
                    }

                    // The success check comes last, so handleResponse sees every setting above
                    // already applied.
                    if (oneReply.getInt("reply") == successReply) {
                        reply = oneReply;
                        handleResponse();
                    }
                } else if (oneReply.getInt("reply") == 1251) {
                    // handlePgsData runs first, but with a confirmation dialog the binding waits
                    // for the user's click. In that case handleResponse can run before the linked
                    // IDs are set.
                    if (oneReply.has("PGS_Data")) {
                        handlePgsData(oneReply.getJSONObject("PGS_Data"));
                    }
                    // Code 1251 always goes to handleResponse, whatever successReply is.
                    reply = oneReply;
                    handleResponse();
                } else if (oneReply.getInt("reply") == successReply) {
                    reply = oneReply;
                    handleResponse();
                } else if (oneReply.getInt("reply") == 56) {
                    // The error is handled and onServiceError runs before the post-login action is
                    // cleared.
                    ReplyHandler.handleReply(oneReply);
                    onServiceError();
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
                } else if (oneReply.getInt("reply") == 74) {
                    // The whole sub-reply is passed; without a bindSnsData member, bindSnsAccounts
                    // logs the JSONException itself and the batch goes on.
                    bindSnsAccounts(oneReply);
                } else if (oneReply.getInt("reply") == 89) {
                    updateTelephoneVerifyStatus(oneReply);
                } else if (oneReply.getInt("reply") == 1221) {
                    updateMailVerifyStatus(oneReply);
                } else if (oneReply.getInt("reply") == 1301) {
                    updateMoJoyMailStatus(oneReply);
                } else if (oneReply.getInt("reply") == 999) {
                    // A code-999 sub-reply without "message" does nothing. Type 3 or 4 shows a
                    // confirm-only dialog titled "Error" or "Warning" when no title is sent, and
                    // any other type, or none, shows a toast.
                    if (oneReply.has("message")) {
                        String replyMsg = oneReply.getString("message");

                        String title = "";
                        if (oneReply.has("title")) {
                            title = oneReply.getString("title");
                        }

                        String msg = "";
                        if (oneReply.has("type")) {
                            // A non-numeric type throws and ends the batch.
                            final int type = oneReply.getInt("type");
                            if (type == 3) {
                                UjMaterialAlertDialog.AlertDialogEvent aErrorConfirm = new UjMaterialAlertDialog.AlertDialogEvent() {
                                    @Override
                                    public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                    }
                                };

                                title = title.isEmpty() ? "Error" : title;

                                UjMaterialAlertDialog.getInstance()
                                        .createOnlyConfirmDialog(title, oneReply.getString("message"), aErrorConfirm)
                                        .show();

                            } else if (type == 4) {
                                UjMaterialAlertDialog.AlertDialogEvent aErrorConfirm = new UjMaterialAlertDialog.AlertDialogEvent() {
                                    @Override
                                    public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                    }
                                };

                                title = title.isEmpty() ? "Warning" : title;

                                UjMaterialAlertDialog.getInstance()
                                        .createOnlyConfirmDialog(title, replyMsg, aErrorConfirm)
                                        .show();
                            } else if (type == 6) {
                                // For example, title "Maint" and message "Back soon" with type 6
                                // toast "Maint: Back soon"; with an empty title, only the message
                                // is shown.
                                replyMsg = title.isEmpty() ? replyMsg : title + ": " + replyMsg;
                                UjTools.SafeToast(replyMsg);
                            } else {
                                msg = title.isEmpty() ? "" : title + ": ";
                                msg += oneReply.getString("message");

                                UjTools.SafeToast(msg);
                            }
                        } else {
                            msg = title.isEmpty() ? "" : title + ": ";
                            msg += replyMsg;

                            UjTools.SafeToast(msg);
                        }
                    }
                } else {
                    // With the flag false, an unlisted code is dropped silently and reply keeps
                    // its previous value.
                    if (this.handleUnknownReply) {
                        reply = oneReply;
                        handleResponse();
                    }
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putOs(JSONObject reqData) {
        try {
            // Every request carries os=1, replacing any value the caller set.
            reqData.put("os", 1);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putSettingVersion(JSONObject reqData) {
        try {
            // This sends back the version last stored from a code-12 sub-reply, so the server can
            // compare it with its current settings.
            reqData.put("setting_version", PrefsStore.getInstance().getSettingVersion());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putPluginType(JSONObject reqData) {
        try {
            // Carries the same plugin type that handleBatchReply checks before applying
            // marsLogReport.
            reqData.put("plugin_type", MarsMain.Instance().GetPluginType());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putPassKey(JSONObject reqData) {
        // The keys field is added only when a pass key is stored, as savePassKey does for code 51,
        // and its JSON array form is what is sent.
        if (LoginMgr.Instance().GetPassKey() != null) {
            try {
                reqData.put("keys", LoginMgr.Instance().GetPassKey_JsonArray());
            } catch (JSONException e) {
                UjLog.printStackTrace(e);
            }
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public void onComplete() {
        // The progress indicator is dismissed before the reply is handled, unless silent
        // is set.
        if (!silent) {
            WaitProgressManager.Instance().Dismiss(0);
        }
        // responseText still holds the raw reply at this point; handleBatchReply decrypts it and
        // overwrites the field.
        handleBatchReply(responseText);
    }

    //--------------------------------------------------------------------------------------------//

    public void putBundleName(JSONObject reqData) {
        try {
            // bundle_name is the application package name taken from MarsMain's context.
            reqData.put("bundle_name", MarsMain.Instance().GetContext().getPackageName());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putBundleVersion(JSONObject reqData) {
        try{
            // bundle_version comes from UjTools.GetBundleVersion.
            reqData.put("bundle_version", UjTools.GetBundleVersion());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putMarsVersion(JSONObject reqData) {
        try {
            // mars_version is the compiled-in MarsDefine.VERSION, the same on every request from
            // this build.
            reqData.put("mars_version", MarsDefine.VERSION);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }
}
