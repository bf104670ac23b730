/*
 * Sign-in platform registered under class ID "13" and platform ID 23. It shows a web-view frame
 * for login and routes the result message back to a static Callback. Login goes through
 * BasePlatform.Login, which calls DoLogin, and DoLogin needs SetLoginURL to have stored a URL
 * first. The static helpers hand login, bind and unbind to LoginMgr and keep the display name and
 * user ID in PrefsDictionary.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.annotation.MarsMessageProcessTag;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.view.ViewDefine;

import app.ui.AccountDialogManager;
import app.data.PrefsDictionary;

import java.util.ArrayList;
import java.util.List;

public class ApplePlatform extends BasePlatform<ApplePlatform> {
    //Msg
    public static final String  APPLE_PLATFORM_MSG_SIWA_RESULT    = "1";

    //SIWA Result
    public static final int     AppleAuthorizationResult_Succeeded = 0;
    /**
     * Result code 1 has no case in MsgProcessSIWAResult, so a message carrying it does nothing.
     */
    public static final int     AppleAuthorizationResult_password_Succeeded = 1;
    public static final int     AppleAuthorizationResult_Failed    = 2;
    public static final int     AppleAuthorizationResult_Canceled  = 3;

    //Fields
    private String loginUrl = "";
    private static ApplePlatform instance;
    /**
     * Has to be assigned before results arrive; while it is null, each result is only logged as an
     * error.
     */
    public static MessageProcess Callback;

    public ApplePlatform() {
        // Platform ID 23 is not -126, so BasePlatform registers this instance with PlatformMgr.
        super("13", 23);

        try {
            // The handler is found by reflection on its exact name and String[] parameter. If it
            // is renamed, NoSuchMethodException is thrown and only logged, which leaves message
            // "1" without a handler.
            AddMessageProcess(APPLE_PLATFORM_MSG_SIWA_RESULT,   this.getClass().getDeclaredMethod("MsgProcessSIWAResult",      new Class[] { String[].class }));
        } catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }
    }
    //region Methods ---------------------------------------Methods---------------------------------------
    public static ApplePlatform Instance() {
        // Created lazily on the first call.
        if(instance == null)
            instance = new ApplePlatform();
        return instance;
    }
    @Override
    protected ApplePlatform V_Self(){
        return this;
    }

    @Override
    protected boolean DoInitialize(Object[] args) {
        UjLog.LogInfo("ApplePlatform : do init");
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] args) {
        // Stops before anything else when the network check fails; that check has already shown
        // its own error.
        if(!NetworkAgentMgr.getInstance().checkNetworkAvailable())
            return false;

        UjLog.LogInfo("ApplePlatform : do login");
        String[] extraDatas = (String[])args;

        // loginUrl starts empty, so DoLogin fails until SetLoginURL has been called with a
        // non-empty URL.
        if(loginUrl.isEmpty()) {
            UjLog.LogErr("[ApplePlatform.DoLogin] miss SIWA Web URL setting.");
            return false;
        }

        // The frame receives two arguments in this order: the login URL, then the localized prompt
        // text.
        List<Object> params = new ArrayList<Object>();
        params.add(loginUrl);
        params.add(UjTools.GetStringResource("PleaseLoginFirst"));
        AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_SIWA_WEB_VIEW, params.toArray());

        // True only means the frame was requested; the outcome arrives later as message "1".
        return true;
    }

    //endregion

    //region MessageProcess----------------------------------MessageProcess---------------------------------------
    public static boolean IsSupportSIWA() {
        // Always false on this platform, with a warning logged.
        UjLog.LogWarn("[ApplePlatform] Android not support this function");
        return false;
    }

    public static boolean IsBindApple() {
        // Counts as bound when the bind platform list contains the key "_APPLE_", whatever its
        // value.
        return LoginMgr.Instance().GetBindPlatformList().has("_APPLE_");
    }

    public static void LoginByApple() {
        LoginMgr.Instance().LoginByApple();
    }

    public static void BindByApple(){
        LoginMgr.Instance().BindByApple();
    }
    //endregion

    //region Get & Set--------------------------------Get & Set---------------------------------------
    public void SetLoginURL(String loginURL) {
        this.loginUrl = loginURL;
    }

    public static String GetAppleAccountDisplayName(){
        // Falls back to the localized "text_apple_user" string when no display name is stored. The
        // stored name is read twice.
        return GetAppleDisplayName().equals("") ? UjTools.GetStringResource("text_apple_user") : GetAppleDisplayName();
    }

    public static String GetAppleDisplayName() {
        // Returns an empty string when nothing has been stored under this key.
        return PrefsDictionary.getInstance().getString("Apple_Display_Name", "");
    }

    public static void SetAppleDisplayName(String name) {
        PrefsDictionary.getInstance().putString("Apple_Display_Name", name);
    }

    public static void SetAppleUserID(String pos) {
        // Stored under "Apple_Uid"; GetAppleUserID reads it back with "" as the default.
        PrefsDictionary.getInstance().putString("Apple_Uid", pos);
    }

    public static String GetAppleUserID(){
        return PrefsDictionary.getInstance().getString("Apple_Uid", "");
    }

    public static void UnBindApple(){
        LoginMgr.Instance().UnBindApple();
    }

    //endregion

	
    //region Message Handle Methods
    @MarsMessageProcessTag("1")
    private void MsgProcessSIWAResult(String[] infos) {
        // infos[0] must be a decimal integer, otherwise NumberFormatException is thrown. The whole
        // infos array, code included, goes to the callback; for example, {"2", ...} calls
        // doAppleEventSIWAFailed.
        switch(Integer.parseInt(infos[0])) {
            case AppleAuthorizationResult_Succeeded:
                if (Callback != null) Callback.doAppleEventSIWASucceeded(infos);
                else UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doAppleEventpasswordSucceeded");
                break;
            case AppleAuthorizationResult_Failed:
                if (Callback != null) Callback.doAppleEventSIWAFailed(infos);
                else UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doAppleEventSIWAFailed");
                break;
            case AppleAuthorizationResult_Canceled:
                if (Callback != null) Callback.doEventUserCanceled(infos);
                else UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doEventUserCanceled");
                break;
        }
    }


    //endregion

    public interface MessageProcess {
        /**
         * Result callbacks; each receives the full message array from MsgProcessSIWAResult.
         */
        void doAppleEventSIWAFailed(String[] errorInfo);
        void doAppleEventSIWASucceeded(String[] siwaData);
        /**
         * MsgProcessSIWAResult never calls this method.
         */
        void doAppleEventpasswordSucceeded(String[] passwordData);
        void doEventUserCanceled(String[] errorInfo);
    }
}
