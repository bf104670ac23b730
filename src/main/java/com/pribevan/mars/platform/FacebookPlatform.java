/*
 * Platform registered under class ID "4" and platform ID 1. Login, bind and unbind go to LoginMgr,
 * with "public_profile" as the default permission, while DoLogin drives FacebookManager directly,
 * and sharing first checks the network and an installed package. Messages "1" to "3" reach the
 * static Callback through handlers found by reflection. Profile values live in PrefsDictionary,
 * and a non-empty SystemSettings value takes over when MarsDefine.USE_SYSTEM_DATA is set. It also
 * parses request JSON into a reused list and turns event JSON into a Bundle for logging.
 */
package com.pribevan.mars.platform;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.net.NetworkAgentMgr;

import app.data.PrefsDictionary;
import app.data.StoreLauncher;
import app.data.SystemSettings;
import app.facebook.FacebookManager;
import app.facebook.FacebookPrefs;
import fbhelper.FacebookRequestData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatform extends BasePlatform<FacebookPlatform> {
    /**
     * These API names are static but not final, so any code can reassign them.
     */
    public static String LOGIN_API = "Login",
                         FRIENDLIST_API = "FriendList",
                         DELETE_REQUEST_API = "Delete_Request",
                         REQUEST_PERMISSION_API = "Request_Pemissions",
            SHARER_API = "Sharer",
            SHAREPHOTO_API = "SharePhoto",
            SEND_GAME_REQUEST_API = "Send_Game_Request",
            SEND_REQUEST_DATA_API = "Send_Request_Data";

    public static final String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1",
            FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG = "2",
            FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG = "3";

    private static FacebookPlatform instance;
    public static MessageProcess Callback;
    /**
     * Only SetFacebookRequestDate fills this, with FacebookRequestData items.
     * GetFacebookRequestDataList returns this same list object, so a later parse clears and
     * refills what callers hold.
     */
    private ArrayList requestDataList = new ArrayList();
    //-----------------------------Initial---------------------------------------
    public FacebookPlatform() {
        // BasePlatform registers platform ID 1 with PlatformMgr. The same number is passed as the
        // first argument to LoginBySNS, BindBySNS and UnBindSNS below.
        super("4", 1);

        try {
            // Each handler is looked up by exact name and String[] parameter. A missing one throws
            // NoSuchMethodException, which is logged, and the handlers after it in this block are
            // then not registered.
            AddMessageProcess(FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,   this.getClass().getDeclaredMethod("MsgProcessOnSuccess",      new Class[] { String[].class }));
            AddMessageProcess(FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,   this.getClass().getDeclaredMethod("MsgProcessOnCancel",      new Class[] { String[].class }));
            AddMessageProcess(FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,   this.getClass().getDeclaredMethod("MsgProcessOnError",      new Class[] { String[].class }));
        } catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }
    }

    //-----------------------------Virtual Implements---------------------------------------
    public static FacebookPlatform Instance() {
        if(instance == null)
            instance = new FacebookPlatform();
        return instance;
    }
    @Override
    protected FacebookPlatform V_Self(){
        return this;
    }

    @Override
    protected boolean DoInitialize(Object[] args){
        UjLog.LogInfo("FacebookPlatform : do init");
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] args) {
        // A failed check has already shown its own error, so this only returns false.
        if(!NetworkAgentMgr.getInstance().checkNetworkAvailable())
            return  false;

        UjLog.LogInfo("FacebookPlatform : do login");
        // The cast throws ClassCastException unless args is actually a String[].
        String[] extraDatas = (String[])args;
        FacebookManager.getInstance().forceLogin(extraDatas, 1);

        // True means the login was handed to FacebookManager, not that it succeeded.
        return true;
    }

    //-----------------------------Static API---------------------------------------
    public static void InitAppEventLogger() {
        FacebookManager.getInstance().initAppEventLogger();
    }

    public static void LoginByFacebook() {
        LoginMgr.Instance().LoginByFacebook(false);
    }

    public static void LoginByFacebook(boolean enablePribeVan) {
        // Requests only "public_profile" and passes the flag on.
        final String[] READ_PERMISSIONS = { "public_profile" };
        LoginMgr.Instance().LoginByFacebook(READ_PERMISSIONS, enablePribeVan);
    }

    public static void LoginByFacebook(String[] READ_PERMISSIONS) {
        LoginMgr.Instance().LoginByFacebook(READ_PERMISSIONS, false);
    }

    public static void LoginByFacebook(String[] READ_PERMISSIONS, boolean enablePribeVan) {
        // Every explicit-permission login overload ends here, with the caller's permissions as the
        // last argument.
        LoginMgr.Instance().LoginBySNS(1, enablePribeVan, READ_PERMISSIONS);
    }

    public static boolean IsBindFacebook() {
        // MarsDefine.USE_PRIBEVAN_FACEBOOK picks the bind key that is checked: "_UJ_FB_" when set,
        // "_FB_" otherwise.
        return MarsDefine.USE_PRIBEVAN_FACEBOOK ? LoginMgr.Instance().GetBindPlatformList().has("_UJ_FB_") : LoginMgr.Instance().GetBindPlatformList().has("_FB_");
    }

    public static boolean IsBindSysFacebook() {
        // Always checks "_FB_" in the system bind list, whatever that flag is.
        return LoginMgr.Instance().GetSysBindPlatformList().has("_FB_");
    }

    public static void UnBindByFacebook(){
        LoginMgr.Instance().UnBindFacebook();
    }

    public static void UnBindByFacebook(String[] packageName){
        // packageName is handed to LoginMgr unchanged, with platform code 1.
        LoginMgr.Instance().UnBindSNS(1, packageName);
    }

    public static void BindByFacebook(){
        LoginMgr.Instance().BindByFacebook(false);
    }

    public static void BindByFacebook(boolean enablePribeVan){
        // Uses the same default permission as the login path.
        final String[] newBindingPermissions = {"public_profile"};
        LoginMgr.Instance().BindByFacebook(newBindingPermissions, enablePribeVan);
    }

    /**
     * enablePribeVan is not used; BindBySNS is always called with 0.
     */
    public static void BindByFacebook(String[] extraPermissions, boolean enablePribeVan){
        LoginMgr.Instance().BindBySNS(1, 0, extraPermissions);
    }

    public static void LogOut(){
        FacebookManager.getInstance().logOut();
    }

    public static void SharePhoto(byte[] bytes) {
        // Returns silently once the network check has shown its error.
        if (!NetworkAgentMgr.getInstance().checkNetworkAvailable()) return;

        // When the package is not installed, its store page opens instead and the photo is not
        // shared.
        if(!StoreLauncher.isInstalled("com.facebook.katana")) {
            StoreLauncher.openStorePage("com.facebook.katana");
        } else {
            FacebookManager.getInstance().sharePhoto(bytes);
        }
    }

    public static void ShareLink(String url) {
        if (!NetworkAgentMgr.getInstance().checkNetworkAvailable()) return;

        // Same gate as SharePhoto: with no network or no installed package, nothing is shared.
        if(!StoreLauncher.isInstalled("com.facebook.katana")) {
            StoreLauncher.openStorePage("com.facebook.katana");
        } else {
            FacebookManager.getInstance().shareLink(url);
        }
    }

    //-----------------------------MessageProcess---------------------------------------
    @MarsMessageProcessTag("1")
    private void MsgProcessOnSuccess(String[] infos) {
        // The callback receives the message array unchanged; without a Callback the message is
        // only logged.
        if (Callback != null) Callback.doFacebookCallbackOnSuccess(infos);
        else UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnSuccess");
    }

    @MarsMessageProcessTag("2")
    private void MsgProcessOnCancel(String[] infos) {
        if (Callback != null) Callback.doFacebookCallbackOnCancel(infos);
        else UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnCancel");
    }

    @MarsMessageProcessTag("3")
    private void MsgProcessOnError(String[] infos) {
        if (Callback != null) Callback.doFacebookCallbackOnError(infos);
        else UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnError");
    }

    public static void RequestFriendList(){
        FacebookManager.getInstance().requestFriendList();
    }

    public static Object[] GetFriendList(){
        return FacebookFriendList.GetFriendList().toArray();
    }

    public static String GetFriendName(String atourUserID){
        return FacebookFriendList.GetFriendName(atourUserID);
    }

    public static void SetFacebookPhotoUri(String photoUri) {
        PrefsDictionary.getInstance().putString("Facebook_Photo_Uri", photoUri);
    }

    public static String GetFacebookPhotoUri() {
        String photoUri = PrefsDictionary.getInstance().getString("Facebook_Photo_Uri", "");
        // A non-empty SystemSettings value wins when USE_SYSTEM_DATA is set. For example, stored
        // "a.png" with system "b.png" gives "b.png", and with system "" gives "a.png".
        if(MarsDefine.USE_SYSTEM_DATA && !GetSysFacebookPhotoUri().equals(""))
            photoUri = GetSysFacebookPhotoUri();
        return photoUri;
    }

    public static void SetFacebookDisplayName(String name) {
        PrefsDictionary.getInstance().putString("Facebook_Display_Name", name);
    }

    public static String GetFacebookDisplayName() {
        String name = PrefsDictionary.getInstance().getString("Facebook_Display_Name", "");
        // Same override rule as the photo URI.
        if(MarsDefine.USE_SYSTEM_DATA && !GetSysFacebookDisplayName().equals(""))
            name = GetSysFacebookDisplayName();

        return name;
    }

    public static void SetFacebookUID(String uid) {
        PrefsDictionary.getInstance().putString("Facebook_UID", uid);
    }

    public static String GetFacebookUID() {
        String uid = PrefsDictionary.getInstance().getString("Facebook_UID", "");
        // Same override rule; with USE_SYSTEM_DATA off, the stored UID is returned even if a
        // system UID exists.
        if(MarsDefine.USE_SYSTEM_DATA && !GetSysFacebookUID().equals(""))
            uid = GetSysFacebookUID();
        return uid;
    }

    public static String GetBindFacebookUID() {
        String bindFacebookUid = "";
        try {
            // getString throws JSONException when "_FB_" is absent; the catch below logs it and ""
            // is returned.
            bindFacebookUid = LoginMgr.Instance().GetBindPlatformList().getString("_FB_");
            // An empty JSON object string "{}" or an empty string counts as not bound.
            if(bindFacebookUid.equals(new JSONObject().toString()) || bindFacebookUid.equals("")) {
                // When LoginMgr uses the system account, the system bind list's "_FB_" value is
                // returned instead, or "" if it is absent.
                if(LoginMgr.Instance().CheckUseSysAccount())
                    return LoginMgr.Instance().GetSysBindPlatformList().optString("_FB_", "");
                bindFacebookUid = "";
            }
        } catch(JSONException ex) {
            UjLog.printStackTrace(ex);
        }

        return bindFacebookUid;
    }

    public static String GetGameFBUserID(){
        // The token is read from FacebookPrefs under "FB_Game_token"; if none is stored, "" is
        // returned.
        AccessToken token = FacebookPrefs.getInstance().loadAccessToken("FB_Game_token","");
        if (token == null){
            return "";
        }
        return token.getUserId();
    }

    public static void SetSysFacebookPhotoUri(String uri) {
        SystemSettings.getInstance().setValue("SYS_Facebook_Photo_Uri", uri);
    }

    public static String GetSysFacebookPhotoUri() {
        return SystemSettings.getInstance().getValue("SYS_Facebook_Photo_Uri");
    }

    public static void SetSysFacebookDisplayName(String name) {
        SystemSettings.getInstance().setValue("SYS_Facebook_Display_Name", name);
    }

    public static String GetSysFacebookDisplayName() {
        return SystemSettings.getInstance().getValue("SYS_Facebook_Display_Name");
    }

    public static void SetSysFacebookUID(String uid) {
        SystemSettings.getInstance().setValue("SYS_Facebook_UID", uid);
    }

    public static String GetSysFacebookUID() {
        return SystemSettings.getInstance().getValue("SYS_Facebook_UID");
    }

    public ArrayList<FacebookRequestData> GetFacebookRequestDataList() {
        return requestDataList;
    }

    public void SetFacebookRequestDate(String jsonStr) {
        // Because the list is cleared first, a parse error leaves only the entries added before
        // the failing one.
        requestDataList.clear();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // This local variable shadows the field: the loop reads the JSON array but adds to
            // this.requestDataList.
            JSONArray requestDataList = jsonObj.getJSONArray("data");
            for(int i = 0; i < requestDataList.length(); ++i) {
                JSONObject request = requestDataList.getJSONObject(i);
                // Entries without a "from" key are skipped; for example, three requests where one
                // lacks "from" yield two items.
                if(!request.has("from"))
                    continue;

                FacebookRequestData requestData = new FacebookRequestData();
                requestData.id = request.getString("id");
                // A missing "id", "to", "name" or "created_time" throws JSONException and ends
                // parsing at that entry.
                JSONObject to = request.getJSONObject("to");
                requestData.toId = to.getString("id");
                requestData.toName = to.getString("name");
                JSONObject from = (JSONObject)request.getJSONObject("from");
                requestData.fromId = from.getString("id");
                requestData.fromName = from.getString("name");
                requestData.createdTime = request.getString("created_time");
                this.requestDataList.add(requestData);
            }
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

    }

    //-----------------------------inner class--------------------------------------------
    public interface MessageProcess {
        /**
         * Called by the three message handlers with the unchanged message array.
         */
        void doFacebookCallbackOnSuccess(String[] loginInfo);
        void doFacebookCallbackOnCancel(String[] cancelInfo);
        void doFacebookCallbackOnError(String[] errorInfo);
    }

    //-----------------------------Facebook event code--------------------------------------------
    public static void LogEvent(String eventName, String valueToSumStr, String additionalDataParamsStr) {
        Bundle additionalData = null;
        // An empty params string sends the event with a null Bundle.
        if(!additionalDataParamsStr.equals("")) {
            additionalData = new Bundle();

            try {
                JSONObject additionalDataParams = new JSONObject(additionalDataParamsStr);
                Iterator it = additionalDataParams.keys();

                while(it.hasNext()) {
                    String key = (String)it.next();
                    Object value = additionalDataParams.get(key);
                    // Only values parsed as Integer go in with putInt; every other value is stored
                    // as its string form. For example, {"level":3,"score":2.5} gives int 3 and
                    // string "2.5".
                    if(value.getClass().equals(Integer.class)) {
                        additionalData.putInt(key, (Integer)value);
                    } else {
                        additionalData.putString(key, value.toString());
                    }
                }
            } catch (JSONException e) {
                UjLog.printStackTrace(e);
                // A malformed params string logs the error and drops the event entirely.
                return;
            }
        }
        if(!valueToSumStr.equals("")) {
            // A non-empty valueToSumStr must parse as a double ("9.99" gives 9.99), otherwise
            // NumberFormatException propagates. An empty one logs the event without a value.
            double valueToSum = Double.valueOf(valueToSumStr).doubleValue();
            FacebookManager.getInstance().logEventWithValue(eventName, valueToSum, additionalData);
        } else {
            FacebookManager.getInstance().logEvent(eventName, additionalData);
        }
    }
}
