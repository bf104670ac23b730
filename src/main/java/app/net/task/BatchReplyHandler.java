/*
 * Turns the server's batch reply into client state and builds the encrypted request body that a
 * batch call sends. On completion, handleBatchReply decrypts the response text and walks each
 * entry under "SVRCB". It routes each entry by its "reply" code to private apply and update
 * helpers. These helpers write into shared static configuration (MarsDefine, MarsDefines), into
 * singleton managers such as LoginMgr, TelephoneVerify and MailVerify, and into PrefsStore.
 * Entries whose code matches expectedReplyCode, or any leftover entry when replyPending is set,
 * are stored in replyData and handed to the subclass through handleResponse. getTransmitData is
 * the outgoing side: it stamps client identity, version and pass-key fields onto a request, then
 * encrypts and URL-encodes it as a "p=…&e=…" form body.
 */
package app.net.task;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.SocialMedia.SocialMedia;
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
import giftcode.GiftCodeManager;
import app.reply.ReplyHandler;
import app.twitter.TwitterShare;

import config.LogConfig;
import app.data.PlayerDataStore;
import app.prefs.PrefsStore;
import logreport.MarsLogReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BatchReplyHandler extends NetTaskHandler {
    protected int defaultCode = -99;
    /**
     * Subclasses set this to the reply code they wait for. With the default value, an entry
     * reaches handleResponse only through the replyPending fallback, unless the server actually
     * sends -999.
     */
    protected int expectedReplyCode = -999;
    /**
     * When true, any entry that no earlier branch of handleBatchReply matches is delivered to
     * handleResponse. This makes it a catch-all for subclasses that don't know their reply code in
     * advance.
     */
    protected boolean replyPending = false;
    /**
     * Holds the entry that was last passed to handleResponse. Each delivery in the same batch
     * overwrites it, so handleResponse must read it during its own call.
     */
    public JSONObject replyData;

    public BatchReplyHandler(int apiId) {
        super(apiId);
    }

    /**
     * Copies the known keys of the "setting" object into MarsDefine statics and ignores unknown
     * keys. The whole object, including unknown keys, is then persisted through PrefsStore. A
     * value that getInt/getString cannot convert throws, which ends the loop early and skips the
     * PrefsStore update, leaving earlier keys already applied.
     */
    private void applySettings(final JSONObject jsonData) {
        try {
            final JSONObject gameSettings = jsonData.getJSONObject("setting");
            final Iterator<String> iterator = gameSettings.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                switch (key) {
                    case "TermsOfServices":
                        MarsDefine.ENABLE_ASK_USERRULE = gameSettings.getInt(key);
                        break;
                    case "PrivacyPolicy":
                        MarsDefine.ENABLE_ASK_PRIVACY = gameSettings.getInt(key);
                        break;
                    case "AgreementCountDown":
                        MarsDefine.AGREEMENT_COUNTDOWN = gameSettings.getInt(key);
                        break;
                    case "FanPageURL":
                        MarsDefine.FAN_PAGE_URL = gameSettings.getString(key);
                        break;
                    case "NewsURL":
                        MarsDefine.NEWS_URL = gameSettings.getString(key);
                        break;
                    case "FaqURL":
                        MarsDefine.FAQ_URL = gameSettings.getString(key);
                        break;
                    case "MailVerifyCodeReSendTime":
                        MarsDefine.MAIL_VERIFYCODE_RESEND_TIME = gameSettings.getInt(key);
                        break;
                }
            }
            // The persisted copy is written only after every key was read without error.
            PrefsStore.getInstance().updateSettings(gameSettings);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Only the "Use_Pribevan_Facebook" flag is read. The exact string "1" turns it on, and any
     * other string turns it off. When the key is absent, the current value is left unchanged.
     */
    private void applyClientSpecialCase(final JSONObject jsonData) {
        try {
            final JSONObject specialCaseArray = jsonData.getJSONObject("clientSpecialCase");

            if (specialCaseArray.has("Use_Pribevan_Facebook")) {
                MarsDefine.USE_PRIBEVAN_FACEBOOK = specialCaseArray.getString("Use_Pribevan_Facebook").equals("1");
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Fills each platform's account fields from the "bindSnsData" object, one entry per platform
     * key. Keys not listed in the first switch keep bindType -1 and are skipped. A value that is
     * not a JSON object throws, and the catch then drops all remaining entries.
     */
    private void applyBindSnsData(final JSONObject jsonData) {
        try {
            final JSONObject bindSns = jsonData.getJSONObject("bindSnsData");
            final Iterator<String> iterator = bindSns.keys();
            while (iterator.hasNext()) {
                final String bindKey = iterator.next();
                final JSONObject platDataJson = bindSns.getJSONObject(bindKey);

                // map the bind key to a platform index
                int bindType = -1;
                switch (bindKey)
                {
                    case "_FB_":
                        bindType = 1;
                        break;
                    // The PribeVan Facebook entry (0) shares the Facebook branch with the plain
                    // Facebook entry (1). Whichever of the two comes first in key order fills the
                    // empty fields.
                    case "_UJ_FB_":
                        bindType = 0;
                        break;
                    case "_TW_":
                        bindType = 5;
                        break;
                    case "_GO_":
                        bindType = 2;
                        break;
                    case "_APPLE_":
                        bindType = 3;
                        break;
                    case "_GC_":
                        bindType = 4;
                        break;
                }

                // Facebook, Twitter and Google fields are written only while the current value is
                // empty, so data already on the client wins. Each field is set twice, once through
                // the plain setter and once through the Sys variant. Apple and Game Center fields
                // are overwritten unconditionally whenever present.
                switch (bindType)
                {
                    case 1:
                    case 0:
                        if (FacebookPlatform.GetFacebookUID().equals("") && platDataJson.has("uid"))
                        {
                            FacebookPlatform.SetFacebookUID(platDataJson.get("uid").toString());
                            FacebookPlatform.SetSysFacebookUID(platDataJson.get("uid").toString());
                        }

                        if (FacebookPlatform.GetFacebookDisplayName().equals("") && platDataJson.has("displayName"))
                        {
                            FacebookPlatform.SetFacebookDisplayName(platDataJson.get("displayName").toString());
                            FacebookPlatform.SetSysFacebookDisplayName(platDataJson.get("displayName").toString());
                        }

                        if (FacebookPlatform.GetFacebookPhotoUri().equals("") && platDataJson.has("photoURL"))
                        {
                            FacebookPlatform.SetFacebookPhotoUri(platDataJson.get("photoURL").toString());
                            FacebookPlatform.SetSysFacebookPhotoUri(platDataJson.get("photoURL").toString());
                        }
                        break;
                    case 5:
                        if (TwitterPlatform.GetTwitterAccountUID().equals("") && platDataJson.has("uid"))
                        {
                            TwitterPlatform.SetTwitterAccountUID(platDataJson.get("uid").toString());
                            TwitterPlatform.SetSysTwitterAccountUID(platDataJson.get("uid").toString());
                        }

                        if (TwitterPlatform.GetTwitterAccountDisplayName().equals("") && platDataJson.has("displayName"))
                        {
                            TwitterPlatform.SetTwitterAccountDisplayName(platDataJson.get("displayName").toString());
                            TwitterPlatform.SetSysTwitterAccountDisplayName(platDataJson.get("displayName").toString());
                        }

                        if (TwitterPlatform.GetTwitterAccountPhotoURL().equals("") && platDataJson.has("photoURL"))
                        {
                            TwitterPlatform.SetTwitterAccountPhotoURL(platDataJson.get("photoURL").toString());
                            TwitterPlatform.SetSysTwitterAccountPhotoURL(platDataJson.get("photoURL").toString());
                        }
                        break;
                    case 2:
                        if (GooglePlatform.GetGoogleAccountUID().equals("") && platDataJson.has("uid"))
                        {
                            GooglePlatform.SetGoogleAccountUID(platDataJson.get("uid").toString());
                            GooglePlatform.SetSysGoogleAccountUID(platDataJson.get("uid").toString());
                        }

                        if (GooglePlatform.GetGoogleAccountDisplayName().equals("") && platDataJson.has("displayName"))
                        {
                            GooglePlatform.SetGoogleAccountDisplayName(platDataJson.get("displayName").toString());
                            GooglePlatform.SetSysGoogleAccountDisplayName(platDataJson.get("displayName").toString());
                        }

                        if (GooglePlatform.GetGoogleAccountPhotoUri().equals("") && platDataJson.has("photoURL"))
                        {
                            GooglePlatform.SetGoogleAccountPhotoUri(platDataJson.get("photoURL").toString());
                            GooglePlatform.SetSysGoogleAccountPhotoUri(platDataJson.get("photoURL").toString());
                        }
                        break;
                    case 3:
                        if (platDataJson.has("uid"))
                        {
                            ApplePlatform.SetAppleUserID(platDataJson.get("uid").toString());
                        }

                        if (platDataJson.has("displayName"))
                        {
                            ApplePlatform.SetAppleDisplayName(platDataJson.get("displayName").toString());
                        }
                        break;
                    case 4:
                        if (platDataJson.has("uid"))
                        {
                            GameCenterPlatform.SetGameCenterAccountUID(platDataJson.get("uid").toString());
                        }
                        if (platDataJson.has("displayName"))
                        {
                            GameCenterPlatform.SetGameCenterDisplayName(platDataJson.get("displayName").toString());
                        }
                        break;
                }
            }

        }  catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Rebuilds the disabled-platform list from the values of "management"; the keys are ignored.
     * Each value goes through UISwitchStringToInt, and the contains check keeps every id only
     * once. For example, values "A","B","A" mapping to 2,5,2 give [2,5].
     */
    private void applyManagement(final JSONObject jsonData) {
        try
        {
            final JSONObject tabs = jsonData.getJSONObject("management");
            final Iterator<String> iterator = tabs.keys();
            // The list is cleared before parsing, so a JSONException partway through leaves it
            // only partly rebuilt. In that case the management object is not persisted.
            MarsDefines.getDisabledPlatforms().clear();
            while (iterator.hasNext())
            {
                final String key = iterator.next();
                if (!MarsDefines.getDisabledPlatforms().contains(UjTools.UISwitchStringToInt(tabs.getString(key))))
                {
                    MarsDefines.getDisabledPlatforms().add(UjTools.UISwitchStringToInt(tabs.getString(key)));
                }
            }

            PrefsStore.getInstance().updateManagement(tabs);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Same rebuild as applyManagement but for the enabled-platform list fed by "menu". It clears,
     * adds distinct ids in key order, then persists the raw object.
     */
    private void applyMenu(final JSONObject jsonData) {
        try
        {
            final JSONObject menuArray = jsonData.getJSONObject("menu");
            final Iterator<String> iterator = menuArray.keys();
            MarsDefines.getEnabledPlatforms().clear();
            while (iterator.hasNext())
            {
                final String key = iterator.next();
                if (!MarsDefines.getEnabledPlatforms().contains(UjTools.UISwitchStringToInt(menuArray.getString(key))))
                {
                    MarsDefines.getEnabledPlatforms().add(UjTools.UISwitchStringToInt(menuArray.getString(key)));
                }
            }
            PrefsStore.getInstance().updateMenu(menuArray);

        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Maps fan page entries to fixed slots by substring of the key: Facebook→2, NaverCafe→0,
     * Twitter→1. Entries with an empty URL are skipped. A key containing more than one name takes
     * the first matching branch, so "FacebookTwitter" lands in slot 2. A later key matching the
     * same slot replaces the earlier URL.
     */
    private void applyFanPages(final JSONObject jsonData) {
        try
        {
            final JSONObject fanpages = jsonData.getJSONObject("fanpages");
            final Iterator<String> iterator = fanpages.keys();
            MarsDefines.getFanPageMap().clear();
            while (iterator.hasNext())
            {
                final String key = iterator.next();
                if (key.contains("Facebook") && !fanpages.getString(key).isEmpty())
                {
                    MarsDefines.getFanPageMap().put(2, fanpages.getString(key));
                }
                else if (key.contains("NaverCafe") && !fanpages.getString(key).isEmpty())
                {
                    MarsDefines.getFanPageMap().put(0, fanpages.getString(key));
                }
                else if (key.contains("Twitter") && !fanpages.getString(key).isEmpty())
                {
                    MarsDefines.getFanPageMap().put(1, fanpages.getString(key));
                }
            }
            PrefsStore.getInstance().updateFanPages(fanpages);

            // With exactly one fan page, its URL becomes FAN_PAGE_URL. handleBatchReply calls this
            // after applySettings, so it overrides a "FanPageURL" setting. For example,
            // {"x_Facebook":"u","y_Twitter":""} yields map {2:"u"}, and FAN_PAGE_URL becomes "u".
            if (MarsDefines.getFanPageMap().size() == 1)
            {
                MarsDefine.FAN_PAGE_URL = (String) ((Map.Entry) MarsDefines.getFanPageMap().entrySet().iterator().next()).getValue();
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Translates the server's threshold number into an android.util.Log level for LogConfig. Only
     * 3, 4, 6 and 7 have their own mapping; any other value, for example 5 or 0, falls to VERBOSE.
     * A non-integer value throws and leaves the threshold unchanged.
     */
    private void applyClientLogThreshold(final JSONObject jsonData) {
        try
        {
            int threshold = jsonData.getInt("clientLogThreshold");

            switch(threshold)
            {
                case 3:
                    LogConfig.Debug_Threshold = android.util.Log.ERROR;
                    break;
                case 4:
                    LogConfig.Debug_Threshold = android.util.Log.WARN;
                    break;
                case 6:
                    LogConfig.Debug_Threshold = android.util.Log.INFO;
                    break;
                case 7:
                    LogConfig.Debug_Threshold = android.util.Log.DEBUG;
                    break;
                default:
                    LogConfig.Debug_Threshold = android.util.Log.VERBOSE;
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Loads the phone-verification tables into TelephoneVerify, setting the SDK language first.
     * The caller checks only "areaCodeList", but all three objects are read with getJSONObject. If
     * "reviseFormatList" or "verifyPhoneNumberRule" is missing, the area code list is still
     * applied and the later setters are skipped.
     */
    private void applyTelephoneVerifySettings(final JSONObject jsonData)
    {
        try {
            TelephoneVerify.Instance().SetLanguageCode(UjTools.GetSDKLanguage());

            JSONObject areaCodeListJson = jsonData.getJSONObject("areaCodeList");
            TelephoneVerify.Instance().SetServerAreaCodeList(areaCodeListJson);

            JSONObject reviseFormatListJson = jsonData.getJSONObject("reviseFormatList");
            TelephoneVerify.Instance().SetReviseFormatList(reviseFormatListJson);

            JSONObject verifyPhoneNumberRuleJson = jsonData.getJSONObject("verifyPhoneNumberRule");
            TelephoneVerify.Instance().SetVerifyPhoneNumberRule(verifyPhoneNumberRuleJson);

        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void updateMailVerifyStatus(final JSONObject jsonData) {
        MailVerify.Instance().UpdateStatusData(jsonData);
    }

    /**
     * Rebuilds the platform priority order from the values of "platform" as a stable split.
     * High-priority ids come first and the rest follow, each group in key order. For example,
     * values mapping to 3,1,4 with only 1 high-priority give [1,3,4].
     */
    private void applyPlatform(final JSONObject jsonData) {
        try
        {
            final JSONObject platformJson = jsonData.getJSONObject("platform");
            final Iterator<String> iterator = platformJson.keys();

            List<Integer> highPriPlatList = new ArrayList<>();
            List<Integer> lowPriPlatList = new ArrayList<>();

            while (iterator.hasNext()) {
                final String key = iterator.next();
                int platformID = UjTools.UISwitchStringToInt(platformJson.getString(key));

                if (UjTools.IsHighPriorityPlatform(platformID)) {
                    highPriPlatList.add(platformID);
                } else {
                    lowPriPlatList.add(platformID);
                }
            }

            //update platformPriorityOrder
            MarsDefines.getPlatformPriorityOrder().clear();
            MarsDefines.getPlatformPriorityOrder().addAll(highPriPlatList);
            MarsDefines.getPlatformPriorityOrder().addAll(lowPriPlatList);

            PrefsStore.getInstance().updatePlatform(platformJson);

        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void updateMoJoyMailVerifyStatus(final JSONObject jsonData) {
        MoJoyMailVerify.Instance().UpdateStatusData(jsonData);
    }

    /**
     * Persists the "UserRuleURLList" object as it is and logs its contents at debug level. A
     * missing or non-object value is only logged as an exception.
     */
    private void applyUserRuleUrlList(final JSONObject jsonData) {
        try
        {
            JSONObject UserRuleURLList = jsonData.getJSONObject("UserRuleURLList");
            UjLog.LogDebug("[Update UserRuleURLList] items : " + UserRuleURLList.toString());
            PrefsStore.getInstance().updateUserRuleUrlList(UserRuleURLList);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Stores the pass key string only when "keys" exists. That key is later sent back on every
     * request through putPassKeys.
     */
    private void applyPassKey(JSONObject json) {
        try {
            if (json.has("keys")) {
                LoginMgr.Instance().SetPassKey(json.getString("keys"));
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Applies linked-account data, typically from PGS_Data through handlePgsData. Account and
     * player ids are set only when both keys are present, and the PGSID is then saved for that
     * linked player. Each later section is optional and independent. A non-object "bindPlatform"
     * or status value throws, however, and skips every section after it.
     */
    private void applyLinkedAccount(final JSONObject jsonData) {
        try {
            if (jsonData.has("LinkedAccountId") && jsonData.has("LinkedPlayerId"))
            {
                LoginMgr.Instance().SetAccountID(jsonData.optString("LinkedAccountId"));
                LoginMgr.Instance().SetPlayerID(jsonData.optString("LinkedPlayerId"));

                if(jsonData.has("PGSID"))
                {
                    PlayerDataStore accountManager = PlayerDataStore.forPlayer(jsonData.optString("LinkedPlayerId"));
                    accountManager.setPgsId(jsonData.optString("PGSID"));
                }
            }

            if(jsonData.has("bindPlatform")) {
                LoginMgr.Instance().SetBindPlatformList(jsonData.getJSONObject("bindPlatform"));
            }

            if(jsonData.has("bindSnsData")) {
                applyBindSnsData(jsonData);
            }

            if(jsonData.has("pwd_version")) {
                LoginMgr.Instance().SetPasswordVersion(jsonData.optString("pwd_version"));
            }

            if(jsonData.has("TelephoneVerifyStatus")){
                updateTelephoneVerifyStatus(jsonData.getJSONObject("TelephoneVerifyStatus"));
            }

            if(jsonData.has("MailVerifyStatus")){
                updateMailVerifyStatus(jsonData.getJSONObject("MailVerifyStatus"));
            }

            if(jsonData.has("MoJoyMailVerifyStatus")){
                updateMoJoyMailVerifyStatus(jsonData.getJSONObject("MoJoyMailVerifyStatus"));
            }

        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Persists the "PrivacyURLList" object unchanged; a missing or non-object value is only
     * logged.
     */
    private void applyPrivacyUrlList(final JSONObject jsonData) {
        try
        {
            JSONObject PrivacyURLList = jsonData.getJSONObject("PrivacyURLList");
            PrefsStore.getInstance().updatePrivacyUrlList(PrivacyURLList);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    private void updateTelephoneVerifyStatus(final JSONObject jsonData) {
        TelephoneVerify.Instance().UpdateStatusData(jsonData);
    }

    /**
     * Saves PGSID into PrefsDictionary whenever present. Account data is applied only while the
     * client has neither an account id nor a player id.
     */
    private void handlePgsData(final JSONObject jsonData) {

        if(jsonData.has("PGSID")) {
            PrefsDictionary.getInstance().putString("PGS_UID", jsonData.optString("PGSID"));
        }

        // no linked account yet: apply the PGS data, after asking if so configured
        if(LoginMgr.Instance().GetAccountID().equals("") && LoginMgr.Instance().GetPlayerID().equals("") ) {
            // PGS_CONFIRM_SYNC_DATA comes from a "PGSConfirmSyncData" field in the reply-12 entry.
            // It affects this call only if that entry was handled earlier in the same batch or in
            // an earlier reply.
            if(MarsDefine.PGS_CONFIRM_SYNC_DATA) {
                UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                        // Only the positive button applies the data; the neutral (cancel) button
                        // leaves the account untouched. The dialog is asynchronous, so
                        // applyLinkedAccount runs after handleBatchReply may already have
                        // returned.
                        if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                            applyLinkedAccount(jsonData);
                        }
                    }
                };

                String Title = UjTools.GetStringResource("end_msg_title");
                String Message = UjTools.GetStringResource("confirm_pgs_sync_data_message");
                String Positive = UjTools.GetStringResource("UjAlertDialogConfirm");
                String Neutral = UjTools.GetStringResource("UjAlertDialogCancel");
                UjMaterialAlertDialog.getInstance().createAlert(Title, Message, alertDialogEvent)
                        .setPositiveButton(Positive).setNeutralButton(Neutral).show();
            }
            else {
                applyLinkedAccount(jsonData);
            }
        }
    }

    /**
     * Decrypts the reply, then handles each entry under "SVRCB" in key order through a chain where
     * the first matching reply code wins. Because expectedReplyCode is tested before codes 56, 74,
     * 89, 1221, 1301 and 999, a subclass expecting one of those gets handleResponse instead of the
     * built-in handling. Entries without an int "reply" or that are not objects throw, and the
     * catch abandons the rest of the batch.
     */
    public void handleBatchReply(String replyData) {
        // The decrypted JSON text is kept in the inherited url field, and the log records only its
        // length.
        url = NetworkDefine.Decrypt_Reply(replyData);
        UjLog.LogInfo("DoHandleBatchReply : received " + (url != null ? url.length() : 0) + " chars");
        try {
            final JSONObject respond = new JSONObject(url).getJSONObject("SVRCB");
            final Iterator<String> iterator = respond.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                if (respond.has(key)) {
                    final JSONObject jsonData = respond.getJSONObject(key);
                    // Reply 51 carries only the pass key, so it never reaches the expected-code
                    // check below.
                    if (jsonData.getInt("reply") == 51)
                    {
                        applyPassKey(jsonData);
                        continue;
                    }

                    if (jsonData.getInt("reply") == 12) // client setting
                    {
                        // Marked as replied before the status check, so even a failed
                        // client-setting reply counts as answered.
                        MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_REPLYED;

                        // A non-zero status leaves the whole loop, so every later entry in this
                        // batch is left unhandled.
                        if (Integer.parseInt(jsonData.getString("status")) != 0){
                            break;
                        }

                        if (jsonData.has("gameid")) {
                            LoginMgr.Instance().SetGameID(jsonData.getString("gameid"));
                        }

                        // Order matters here: applySettings runs before applyFanPages, which may
                        // overwrite FAN_PAGE_URL. Menu, platform and management each replace their
                        // MarsDefines list in full.
                        if (jsonData.has("setting")) {
                            applySettings(jsonData);
                        }

                        if (jsonData.has("menu")) {
                            applyMenu(jsonData);
                        }

                        if (jsonData.has("platform")) {
                            applyPlatform(jsonData);
                        }

                        if (jsonData.has("management")) {
                            applyManagement(jsonData);
                        }

                        if (jsonData.has("fanpages")) {
                            applyFanPages(jsonData);
                        }

                        if (jsonData.has("socialMedia"))
                        {
                            SocialMedia.getInstance().loadLinks(jsonData.getJSONObject("socialMedia"));
                        }

                        if (jsonData.has("version"))
                        {
                            PrefsStore.getInstance().updateSettingVersion(jsonData.getLong("version"));
                        }

                        // Missing credential fields are passed as empty strings, so TwitterShare
                        // always receives all five values.
                        if (jsonData.has("twitterSettings")) {
                            JSONObject twitterJson = jsonData.getJSONObject("twitterSettings");
                            String consumerKey = twitterJson.optString("apiKey", "");
                            String consumerKeySecret = twitterJson.optString("apiKeySecret", "");
                            String AccessToken = twitterJson.optString("accessToken", "");
                            String AccessTokenSecret = twitterJson.optString("accessTokenSecret", "");
                            String CallbackUrl = twitterJson.optString("callbackURL", "");

                            TwitterShare.getInstance().setCredentials(consumerKey, consumerKeySecret, AccessToken, AccessTokenSecret, CallbackUrl);

                        }

                        // Each of the four URLs defaults to an empty string, which replaces any
                        // URL LoginMgr held before.
                        if(jsonData.has("dssSettings")) {
                            JSONObject dssJson = jsonData.getJSONObject("dssSettings");

                            String UploadURL = dssJson.optString("uploadURL", "");
                            String DownloadURL = dssJson.optString("downloadURL", "");
                            String personalURL = dssJson.optString("personal_image_uploadURL", "");
                            String messageURL = dssJson.optString("message_image_uploadURL", "");
                            LoginMgr.Instance().SetDSSUploadURL(UploadURL);
                            LoginMgr.Instance().SetDSSDownloadURL(DownloadURL);

                            LoginMgr.Instance().SetImagePersonalUploadURL(personalURL);
                            LoginMgr.Instance().SetImageMessageUploadURL(messageURL);
                        }

                        if(jsonData.has("siwaSettings")) {
                            JSONObject appleJson = jsonData.getJSONObject("siwaSettings");

                            String siwaURL = appleJson.optString("loginURL", "");

                            ApplePlatform.Instance().SetLoginURL(siwaURL);
                        }

                        // The server-data flag is set before parsing, so it stays true even if
                        // applyTelephoneVerifySettings fails partway.
                        if (jsonData.has("areaCodeList")) {
                            TelephoneVerify.Instance().SetServerVerifyDataStatus(true);
                            applyTelephoneVerifySettings(jsonData);
                        }

                        if (jsonData.has("client_ui_type")) {
                            MarsDefine.CLIENT_UI_TYPE = jsonData.optInt("client_ui_type");
                        }

                        if(jsonData.has("eula_default_key"))
                        {
                            PrefsStore.getInstance().updateEulaDefaultKey(jsonData.optString("eula_default_key", ""));
                        }
                        if(jsonData.has("UserRuleURLList")) {
                            applyUserRuleUrlList(jsonData);
                        }

                        if (jsonData.has("PrivacyURLList")) {
                            applyPrivacyUrlList(jsonData);
                        }

                        // not for the unreal plugin
                        if(jsonData.has("marsLogReport") && MarsMain.Instance().GetPluginType() != 3){
                            UjLog.LogDebug("[MarsLogReporter] is not unreal plugin. SetLogReportConfig");
                            // The whole reply entry is passed, leaving LogReporter to pick its own
                            // fields.
                            MarsLogReporter.getInstance().setLogReportConfig(jsonData);
                        }

                        if (jsonData.has("clientLogThreshold")) {
                            applyClientLogThreshold(jsonData);
                        }

                        if(jsonData.has("clientSpecialCase"))
                        {
                            applyClientSpecialCase(jsonData);
                        }

                        if (jsonData.has("gift_code_config")) {
                            GiftCodeManager.getInstance().parseConfig(jsonData.getJSONObject("gift_code_config"));
                        }

                        if(jsonData.has("PGSConfirmSyncData"))
                        {
                            // Only the exact string "1" enables the confirmation dialog used by
                            // handlePgsData.
                            MarsDefine.PGS_CONFIRM_SYNC_DATA = jsonData.getString("PGSConfirmSyncData").equals("1");
                        }

                        // A client-setting reply is still delivered to the subclass after all
                        // settings above are applied, but only when the subclass is waiting for
                        // this code.
                        if (jsonData.getInt("reply") == expectedReplyCode)
                        {
                            this.replyData = jsonData;
                            handleResponse();
                        }
                    }

                    else if(jsonData.getInt("reply") == 1251)
                    {
                        // PGS data is applied before the subclass sees the entry, though with the
                        // confirm dialog the account may not be linked yet.
                        if(jsonData.has("PGS_Data"))
                        {
                            handlePgsData(jsonData.getJSONObject("PGS_Data"));
                        }
                        if (jsonData.getInt("reply") == expectedReplyCode)
                        {
                            this.replyData = jsonData;
                            handleResponse();
                        }
                    }
                    else if (jsonData.getInt("reply") == expectedReplyCode)
                    {
                        this.replyData = jsonData;
                        handleResponse();
                    }
                    else if (jsonData.getInt("reply") == 56) {
                        // After the generic reply handling, the subclass's service error hook runs
                        // and any pending post-login action is cancelled.
                        ReplyHandler.handleReply(jsonData);
                        onServiceError();
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
                    }
                    else if(jsonData.getInt("reply") == 74){
                        applyBindSnsData(jsonData);
                    }
                    else if(jsonData.getInt("reply") == 89){
                        updateTelephoneVerifyStatus(jsonData);
                    }
                    else if(jsonData.getInt("reply") == 1221){
                        updateMailVerifyStatus(jsonData);
                    }
                    else if(jsonData.getInt("reply") == 1301){
                        updateMoJoyMailVerifyStatus(jsonData);
                    }
                    else if(jsonData.getInt("reply") == 999)
                    {
                        if(jsonData.has("message")) {

                            String str_message = jsonData.getString("message");
                            String str_title = "";
                            if (jsonData.has("title")) {
                                str_title = jsonData.getString("title");
                            }

                            if (jsonData.has("type")) {
                                int notifyType = jsonData.getInt("type");

                                if (notifyType == 3) {
                                    UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                                        @Override
                                        public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                        }
                                    };
                                    str_title = str_title.isEmpty() ? "Error" : str_title;

                                    UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog(
                                            str_title, jsonData.getString("message"), alertDialogEvent).show();
                                } else if (notifyType == 4) {
                                    UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                                        @Override
                                        public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                        }
                                    };

                                    str_title = str_title.isEmpty() ? "Warning" : str_title;
                                    UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog(
                                            str_title, str_message, alertDialogEvent).show();
                                } else if (notifyType == 6) {
                                    // The toast text is "title: message" when a title exists. For
                                    // example, title "Notice" and message "Down" give "Notice:
                                    // Down".
                                    str_message = str_title.isEmpty() ? str_message : str_title + ": " + str_message;
                                    UjTools.SafeToast(str_message);
                                } else
                                {
                                    str_message = str_title.isEmpty() ? str_message : str_title + ": " + jsonData.getString("message");
                                    UjTools.SafeToast(str_message);
                                }
                            } else {
                                str_message = str_title.isEmpty() ? str_message : str_title + ": " + str_message;
                                UjTools.SafeToast(str_message);
                            }
                        }

                    }
                    else if (replyPending)
                    {
                        this.replyData = jsonData;
                        handleResponse();
                    }
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * The platform code sent in every request is the constant 1.
     */
    public void putOs(JSONObject job) {
        try {
            job.put("os", 1);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Sends the locally stored settings version, the value saved from a previous reply-12
     * "version".
     */
    public void putSettingVersion(JSONObject job) {
        try {
            job.put("setting_version", PrefsStore.getInstance().getSettingVersion());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putPluginType(JSONObject job) {
        try {
            job.put("plugin_type", MarsMain.Instance().GetPluginType());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Hides the progress indicator only for non-silent tasks, then parses the response. This means
     * handleResponse runs after the indicator is gone.
     */
    @Override
    public void onComplete() {
        if (!silent) {
            WaitProgressManager.Instance().Dismiss(0);
        }
        handleBatchReply(responseText);
    }

    public void putBundleName(JSONObject job) {
        try {
            job.put("bundle_name", MarsMain.Instance().GetContext().getPackageName());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    public void putBundleVersion(JSONObject job) {
        try {
            job.put("bundle_version", UjTools.GetBundleVersion());
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Adds all common fields to the caller's object, which is modified in place and keeps them
     * afterwards. The full JSON text, pass keys included, is captured in reqData before logging so
     * the encrypted payload is complete. The result is a form body "p=<encrypted request>&e=<proto
     * string>", each part URL-encoded.
     */
    public String getTransmitData(JSONObject jsonData) {
        putPassKeys(jsonData);
        putBundleVersion(jsonData);
        putBundleName(jsonData);
        putOs(jsonData);
        putSettingVersion(jsonData);
        putMarsVersion(jsonData);
        putPluginType(jsonData);

        String reqData = jsonData.toString();
        // the pass keys are left out of the log
        Object passKeys = jsonData.remove("keys");
        UjLog.LogInfo("ReqData : " + jsonData.toString());
        if (passKeys != null) {
            // The keys are put back so the caller's object ends in the same state it had before
            // logging.
            try {
                jsonData.put("keys", passKeys);
            } catch (JSONException e) {
                UjLog.printStackTrace(e);
            }
        }
        StringBuilder dataStr = new StringBuilder("");
        try {
            dataStr.append("p=")
                    .append(URLEncoder.encode(NetworkDefine.En_EncryptString(reqData), "UTF-8"))
                    .append("&e=")
                    .append(URLEncoder.encode(NetworkDefine.En_ProtoString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            exception = "LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString();
            System.out.println("LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString());
        }

        return dataStr.toString();
    }

    /**
     * Sends the pass key as a JSON array under "keys" only when LoginMgr holds one. Otherwise the
     * request carries no "keys" field.
     */
    public void putPassKeys(JSONObject job)
    {
        if (LoginMgr.Instance().GetPassKey() != null) {
            try {
                job.put("keys", LoginMgr.Instance().GetPassKey_JsonArray());
            } catch (JSONException e) {
                UjLog.printStackTrace(e);
            }
        }
    }

    /**
     * Sends the SDK's MarsDefine.VERSION constant as "mars_version".
     */
    public void putMarsVersion(JSONObject job)
    {
        try {
            job.put("mars_version", MarsDefine.VERSION);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }
}
