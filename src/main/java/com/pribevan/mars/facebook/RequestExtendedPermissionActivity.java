/*
 * Asks Facebook for extra read or publish permissions in a short-lived activity, optionally as
 * part of a login. onCreate sets up the SDK and the trackers, reads the permission type, the
 * permission list and the isLogin flag from the intent, then starts the matching request. The
 * result comes back through onActivityResult to the callback manager. On success, the callback
 * saves the current token, copies the profile fields into FacebookPlatform, notifies the core and
 * completes a pending bind. In login mode it also reports the stored session and posts to the
 * account dialog. Cancel, error and an activity closed without a result follow the login
 * activity's pattern.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.facebook.FacebookConfig;
import app.facebook.FacebookManager;
import app.facebook.FacebookPrefs;
import app.ui.AccountDialogManager;

import java.util.Arrays;

public class RequestExtendedPermissionActivity extends Activity {
    
    /**
     * Set to the running activity in onCreate. onDestroy clears it only if it still points to this
     * same activity.
     */
    private static RequestExtendedPermissionActivity instance = null;
    
    CallbackManager callbackManager;
    
    AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;
    
    /**
     * Stays false when the extra is absent. Only when it is true do success and cancel also send
     * login-category messages.
     */
    boolean isLogin = false;
	
	/**
	 * Stays false until onActivityResult runs. onDestroy uses it to detect a request the SDK never
	 * answered.
	 */
	private Boolean resultReceived = false;
	
    public static RequestExtendedPermissionActivity getInstance() {
        if (instance == null) {
        	instance = new RequestExtendedPermissionActivity();
        }
        return instance;
    }
    
	/**
	 * Same setup as the login activity, but always with the default app id and client token. Both
	 * trackers only log. If setup throws, the failure is only logged and the trackers may stay
	 * null.
	 */
	public void initFacebookSdk() {
		try{
	 
			String applicationID = FacebookConfig.appId;
			
			String clientToken = FacebookConfig.clientToken;
	 
			// Set the application id and client token on the SDK
			FacebookSdk.setApplicationId(applicationID);
			FacebookSdk.setClientToken(clientToken);
			
			profileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
				}
			};
			
			accessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(
						AccessToken oldAccessToken,
						AccessToken currentAccessToken) {
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentAccessTokenChanged");
				}
			};

			if (!profileTracker.isTracking()){
				profileTracker.startTracking();
			}
			
			if (!accessTokenTracker.isTracking()){
				accessTokenTracker.startTracking();
			}
		}catch (Exception e){
			UjLog.printStackTrace(e);
		}
	    
	    UjLog.LogInfo("Inited_FacebookSDK");
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("RequestExtendedPermissionActivity onActivityResult");
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Forwarding the result here is what makes the SDK call the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        
        // Set before finish, so the onDestroy that follows skips the cancel-and-logout path.
        resultReceived = true;
        finish();
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RequestExtendedPermissionActivity.instance = this;
		UjLog.LogInfo("Facebook ExtendedPermission Activity onCreate");
		
		// getInstance returns this activity because instance was just set, so the trackers land on
		// this object's fields.
		RequestExtendedPermissionActivity.getInstance().initFacebookSdk();
		
	    Bundle b = getIntent().getExtras();
	    // The launching intent must carry extras. A missing type key reads as 0.
	    int type = b.getInt("type");
	    String[] permission = b.getStringArray("permission");
	    
	    if(b.containsKey("isLogin")) this.isLogin = b.getBoolean("isLogin");
		
        // Created before the permission check, so onActivityResult and onDestroy always find a
        // callback manager.
        callbackManager = CallbackManager.Factory.create();
        
        if (permission == null) {
    		UjLog.LogErr("Facebook Login Need Permissions");
            return;
        }
        
        UjLog.LogInfo("permissions : " + Arrays.toString(permission));
        // Type 1 asks for read permissions and type 2 for publish permissions. Any other value,
        // including the 0 a missing key gives, starts no request but still registers the callback
        // below.
        if(type == 1){
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permission));
        }else if(type == 2){
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(permission));
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                UjLog.LogInfo("Facebook LoginResult: " + loginResult.toString());
                UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());
            	// Saves whatever token the SDK holds at this moment, under a fixed key.
            	FacebookPrefs.getInstance().saveAccessToken("FB_Game_token", AccessToken.getCurrentAccessToken());
                // Profile may still be null right after login; unlike the login activity there is
                // no polling, so the profile fields are then skipped.
                final Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    FacebookPlatform.SetFacebookDisplayName(profile.getName());
                    FacebookPlatform.SetSysFacebookDisplayName(profile.getName());
                    FacebookPlatform.SetFacebookUID(profile.getId());
                    FacebookPlatform.SetSysFacebookUID(profile.getId());
                    // The same 960 by 960 picture URI string goes to both the normal setter and
                    // the system setter.
                    FacebookPlatform.SetFacebookPhotoUri(profile.getProfilePictureUri(960, 960).toString());
                    FacebookPlatform.SetSysFacebookPhotoUri(profile.getProfilePictureUri(960, 960).toString());
                }
                UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
        	    
                FacebookConfig.loginState = 1;
                //oncategory = 4, 用戶操作成功事件
                //onevent = 1, 取得access token成功
                //params[0] = FacebookPlatform.REQUEST_PERMISSION_API
                //params[1] = 取得fb access token時，回傳的字串
                MarsMain.Instance().SendMessage("4", "1",
                    new String[] {FacebookPlatform.REQUEST_PERMISSION_API, loginResult.getAccessToken().getUserId()});

                // -1 marks that no bind is in progress. A pending bind sends the bind message with
                // the player id and the platform number 16, then resets to -1, so it fires only
                // once.
                if(LoginMgr.Instance().GetBindMode() != -1){
                    MarsMain.Instance().SendMessage("1", "4", new String[] { LoginMgr.Instance().GetPlayerID(), Integer.toString(16) });
                    LoginMgr.Instance().SetBindMode(-1);
                }
        	    
        	    // In login mode, the access token, session and pass key stored in the login
        	    // manager go out, in that order, as the login-success message. A success toast and
        	    // a message to the account dialog follow.
        	    if(RequestExtendedPermissionActivity.this.isLogin){
            	    final String sAccessToken = LoginMgr.Instance().GetAccessToken();
                	final String sLoginSession = LoginMgr.Instance().GetLoginSession();
                	final String sPassKey = LoginMgr.Instance().GetPassKey();
                	//oncategory = 1, 自動登入成功事件
            		MarsMain.Instance().SendMessage("1", "1", new String[] {sAccessToken, sLoginSession, sPassKey});
                    UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                    
                    AccountDialogManager.getInstance().postMessage(0, null);
                }
            }

            @Override
            public void onCancel() {
            	UjLog.LogInfo("ExtendedPermission onCancel");
                UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
                //oncategory = 4, 用戶操作取消事件
                //params[0] = FacebookPlatform.REQUEST_PERMISSION_API
                MarsMain.Instance().SendMessage("4", "2",
                    new String[] {FacebookPlatform.REQUEST_PERMISSION_API});
                FacebookConfig.loginState = 3;
                // Only in login mode is a cancel also reported in the login category, as a
                // failure.
                if(RequestExtendedPermissionActivity.this.isLogin){
                	//oncategory = 1, 自動登入失敗事件
                    MarsMain.Instance().SendMessage("1", "2", new String[] {"31"});
                }	
            }

            @Override
            public void onError(FacebookException exception) {
            	UjLog.LogErr(exception.getMessage());
            	
                //oncategory = 4, 用戶操作失敗事件
                //params[0] = FacebookPlatform.REQUEST_PERMISSION_API
                //params[1] = exception message
                MarsMain.Instance().SendMessage("4", "3",
                    new String[] {FacebookPlatform.REQUEST_PERMISSION_API, exception.getMessage()});
                
                FacebookConfig.loginState = 2;
                
                // Logs out only on an authorization error while a token is still held. With no
                // current token, nothing is logged out.
                if (exception instanceof FacebookAuthorizationException) {
                    if(AccessToken.getCurrentAccessToken() != null){
                    	// FB已登入 補發給FB時token失效立即登出
                        UjLog.LogErr("自動登出");
                        FacebookManager.getInstance().logOut();
                    }
                }
            }
        });
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if (instance == this) {
    		instance = null;
    	}
    	
    	// Guarded because initFacebookSdk may have failed before the trackers were created.
    	if(accessTokenTracker != null) accessTokenTracker.stopTracking();
    	if(profileTracker != null) profileTracker.stopTracking();
    	
    	// With no answer from the SDK, the callback manager is fed resultCode 0 with no intent
    	// under the fixed request code, and the user is then logged out.
    	if(!resultReceived){
			// 取消Facebook登入流程時,清空Activity
			callbackManager.onActivityResult(64206, 0, null);
			FacebookManager.getInstance().logOut();
    	}
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
