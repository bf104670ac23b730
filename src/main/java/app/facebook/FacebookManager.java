/*
 * Drives the game's Facebook features on Android: permission checks, login, link and photo
 * sharing, friend-list requests and app-event logging. Each screen is opened as an activity posted
 * to the UI thread of MarsMain's activity. Login and friend-list flows run through
 * BackgroundActionTask. Its pre step resets FacebookConfig.loginState to 0 and runs preAction, the
 * background step polls every 10 ms until something sets loginState to nonzero, and the post step
 * runs postAction and resets the state to 0. The flows therefore rely on checkPermissions or the
 * launched activities to move loginState off 0.
 */
package app.facebook;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.FacebookSharePhotoActivity;
import com.pribevan.mars.facebook.FacebookSharerActivity;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.net.NetworkAgentMgr;

import com.facebook.appevents.AppEventsLogger;

import com.facebook.login.LoginManager;

import java.util.Arrays;

public class FacebookManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FacebookManager instance;
    /**
     * Set by sharePhoto before the photo share activity starts; it is static, so the activity can
     * read it without the bytes going into the Intent, whose bundle stays empty.
     */
    public static byte[] m_PendingPhotoBytes;
    /**
     * Stays null until initAppEventLogger succeeds; until then logEvent, logEventWithValue and
     * setUserId do nothing.
     */
    private AppEventsLogger appEventsLogger = null;

    public static FacebookManager getInstance() {
        if (FacebookManager.instance == null) {
            FacebookManager.instance = new FacebookManager();
        }
        return FacebookManager.instance;
    }

    /**
     * Every permission must be on the current, unexpired token, as checked by hasPermission. If
     * any is missing, the user is logged out and RequestExtendedPermissionActivity is opened with
     * the type and the list. Otherwise loginState becomes 1, which ends any polling loop. For
     * example, with {"public_profile","user_friends"} and a token lacking user_friends, the loop
     * stops at the second entry and the extended-permission screen opens. An empty array leaves
     * permissionCheck true.
     */
    public void checkPermissions(int type, String[] permissions) {
        boolean permissionCheck = true;
        // Stops at the first missing permission, since one is enough to fail the check.
        for (String s : permissions) {
            if (!hasPermission(s)) {
                permissionCheck = false;
                break;
            }
        }

        if (!permissionCheck) {
            // Keeping the state at 0 makes any loop polling loginState go on waiting after the
            // permission screen opens.
            FacebookConfig.loginState = 0;
            UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
            // LoginManager.logOut clears the current access token before the extended permissions
            // are requested again.
            logOut();
            try {
                // Posted to the UI thread because requestFriendList calls this from its background
                // step.
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MarsMain.Instance().GetActivity(), RequestExtendedPermissionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", type);
                        bundle.putStringArray("permission", permissions);
                        intent.putExtras(bundle);
                        MarsMain.Instance().GetActivity().startActivity(intent);
                    }
                });
            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }
        } else {
            FacebookConfig.loginState = 1;
            // A bind mode of -1 means no bind is pending. Otherwise the player id and 16 are sent,
            // and the mode is reset to -1 so the message goes out only once.
            if (LoginMgr.Instance().GetBindMode() != -1) {
                MarsMain.Instance().SendMessage("1", "4", new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(16)});
                LoginMgr.Instance().SetBindMode(-1);
            }
        }
    }
    /**
     * Opens the sharer activity with the link in the "appLinkUrl" extra.
     */
    public void shareLink(String appLink) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookSharerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appLinkUrl", appLink);
                intent.putExtras(bundle);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        });
    }

    /**
     * The value is passed along to be summed with the event; the call is dropped while no logger
     * exists.
     */
    public void logEventWithValue(String eventName, double valueToSum, Bundle parameters) {
        if (appEventsLogger != null) {
            appEventsLogger.logEvent(eventName, valueToSum, parameters);
        }
    }

    public void logEvent(String eventName, Bundle parameters) {
        if (appEventsLogger != null) {
            appEventsLogger.logEvent(eventName, parameters);
        }
    }

    /**
     * Null bytes are only logged. Otherwise the bytes are stored in m_PendingPhotoBytes and the
     * share activity opens with an empty bundle.
     */
    public void sharePhoto(byte[] imageBytes) {
        if (imageBytes == null) {
            UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
        } else {
            // picked up by FacebookSharePhotoActivity
            m_PendingPhotoBytes = imageBytes;
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookSharePhotoActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * With a valid token, preAction sends the session straight to LoginMgr and sets loginState to
     * 1, so the background wait ends at once. Without one, it logs out and opens the login
     * activity, and the wait lasts until loginState changes.
     */
    public void forceLogin(String[] permissions, int platform) {
        BackgroundActionTask flow = new BackgroundActionTask(new LoginFlowStep() {
            @Override
            public void preAction() {
                UjLog.LogInfo("ForceLogin PreAction");
                if(isLoggedIn()) {
                    FacebookConfig.loginState = 1;
                    // The session is token, profile id, name and a 960x960 picture URI, joined
                    // with commas; each profile field is empty when no current profile exists. For
                    // example, token "T" with no profile gives "T,,,".
                    String sessionInfo = "" + AccessToken.getCurrentAccessToken().getToken() + "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getId() : "") + "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getName() : "") + "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString() : "");
                    LoginMgr.Instance().RequestDispatcherSns(platform, sessionInfo);
                } else {
                    // Clears any expired token before the new login starts.
                    logOut();
                    getInstance().launchLoginActivity(permissions, platform);
                }
            }

            @Override
            public void backgroundAction() {
                UjLog.LogInfo("ForceLogin DoBackgroundAction");
                try {
                    // wait until the login flow reports a result
                    while (FacebookConfig.loginState == 0) {
                        Thread.sleep(10L);
                    }
                } catch (Exception e) {
                    UjLog.LogErr(getClass().getSimpleName(), e);
                }
            }

            @Override
            public void postAction() {
                UjLog.LogInfo("ForceLogin PostAction");
            }
        });
        flow.execute(new Void[0]);
    }

    /**
     * A token counts only when one exists and has not expired.
     */
    boolean isLoggedIn() {
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired())
            return true;
        return false;
    }

    /**
     * Returns at once when the network is down. Otherwise the background step runs
     * checkPermissions with type 1 and waits for the result. postAction then requests the friend
     * list only if loginState is 1 and user_friends is granted, and shows a permission toast if
     * the grant is missing.
     */
    public void requestFriendList()
    {
        if(!NetworkAgentMgr.getInstance().checkNetworkAvailable())
            return;
        BackgroundActionTask flow = new BackgroundActionTask(new LoginFlowStep() {
            @Override
            public void preAction() {
            }

            @Override
            public void backgroundAction() {
                try {
                    getInstance().checkPermissions(1 , new String[]{"public_profile" , "user_friends"});
                    // wait until the permission check reports a result
                    while(FacebookConfig.loginState == 0){
                        Thread.sleep(10);
                    }

                } catch (Exception e) {
                    UjLog.LogErr(getClass().getSimpleName() , e);
                }
            }

            @Override
            public void postAction() {

                // loginState still holds the result here, because onResult resets it to 0 only
                // after postAction returns.
                if(FacebookConfig.loginState == 1){

                    if(!hasPermission("user_friends"))
                    {
                        UjTools.SafeToast( UjTools.GetStringResource("PermissionError"));
                        return;
                    }else
                    {
                        FacebookFriendList.RequestFriendList();
                    }
                }
            }
        });
        flow.execute(new Void[0]);
    }

    /**
     * The user id is set on AppEventsLogger statically, but only once this manager has created its
     * logger.
     */
    public void setUserId(String userId) {
        if (appEventsLogger != null){
            AppEventsLogger.setUserID(userId);
        }
    }

    /**
     * Gives up if the manifest lacks the com.facebook.sdk.ApplicationId meta-data. If no meta-data
     * exists at all, the null metaData throws and the catch logs it. An uninitialized SDK only
     * draws a warning before activation goes ahead. Any exception leaves appEventsLogger as it
     * was.
     */
    public void initAppEventLogger() {
        try {
            if (!MarsMain.Instance().GetActivity().getPackageManager().getApplicationInfo(MarsMain.Instance().GetActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.containsKey("com.facebook.sdk.ApplicationId")) {
                UjLog.LogErr("missing meta-data : com.facebook.sdk.ApplicationId");
                return;
            }

            if (!FacebookSdk.isInitialized()) {
                UjLog.LogWarn("Facebook SDK not auto initialized before calling InitAppEventLogger, use deprecated initialize api");
            }

            AppEventsLogger.activateApp(MarsMain.Instance().GetActivity().getApplication());
            // Repeated calls reactivate the app but reuse the first logger.
            if (appEventsLogger == null) {
                appEventsLogger = AppEventsLogger.newLogger(MarsMain.Instance().GetContext());
            }
        } catch (Exception e) {
            UjLog.LogErr(e.getMessage());
        }
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Passes the permissions under "permission" and the type under "platform" to the login
     * activity.
     */
    public void launchLoginActivity(final String[] permissions, final int type) {
        try {
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookLoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("permission", permissions);
                    bundle.putInt("platform", type);
                    intent.putExtras(bundle);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
            });
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * A missing permission is logged with the token's full permission list. The method returns
     * false for a null token, a missing permission or an expired token. For example, an expired
     * token holding the permission still fails, without the log line.
     */
    public boolean hasPermission(String permission) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.getPermissions().contains(permission)) {
            UjLog.LogErr("[HasContainPermission Error] Permission:[" + permission + "] not found in :" + Arrays.toString(token.getPermissions().toArray()));
        }
        if (token == null || !token.getPermissions().contains(permission) || token.isExpired())
            return false;
        return true;
    }

    /**
     * Adapts a LoginFlowStep to ExecutorAsyncTask and brackets each flow with a reset of
     * FacebookConfig.loginState to 0.
     */
    private static class BackgroundActionTask extends ExecutorAsyncTask {

        LoginFlowStep action;

        BackgroundActionTask(LoginFlowStep action) {
            this.action = action;
        }

        protected Integer runInBackground(Void... params) {
            action.backgroundAction();
            // The result is always 1 and only passes through to onResult.
            return 1;
        }

        protected void onResult(Integer result) {
            action.postAction();
            // The reset comes after postAction, so postAction still sees the flow's result and the
            // next flow starts from 0.
            FacebookConfig.loginState = 0;
        }

        @Override
        protected void onPreExecute() {
            // The reset comes before preAction, so preAction can set 1 itself (as forceLogin does
            // with a valid token) and the background wait is skipped.
            FacebookConfig.loginState = 0;
            action.preAction();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Integer) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((Void[]) params);
        }
    }

    /**
     * Each flow supplies a preAction, a background wait and a postAction.
     */
    interface LoginFlowStep {

        void preAction();

        void backgroundAction();

        void postAction();
    }

}
