/*
 * Runs one Facebook login inside a short-lived activity. onCreate sets up the SDK and the
 * trackers, reads the permissions and the platform from the intent, shows a wait dialog and starts
 * the login. The SDK answers through onActivityResult, which forwards the result to the callback
 * manager so the registered callback fires, marks the result as received and finishes. On success,
 * the token and profile fields go to the login manager and the core is told. Cancel and error set
 * a login state and notify the core. If the activity is destroyed with no result, onDestroy
 * replays an empty result and logs out.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.platform.FacebookPlatform;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.facebook.FacebookConfig;
import app.facebook.FacebookManager;

import java.util.Arrays;

public class FacebookLoginActivity extends Activity {
    
    /**
     * Set to the running activity in onCreate. onDestroy clears it only if it still points to that
     * same activity, so an older instance being destroyed does not clear a newer one.
     */
    private static FacebookLoginActivity instance = null;
    
    CallbackManager callbackManager;
    
    AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;
	
	/**
	 * Stays false until onActivityResult runs. onDestroy uses it to tell an abandoned login from
	 * one the SDK answered.
	 */
	private Boolean resultReceived = false;
	
    public static FacebookLoginActivity getInstance() {
        if (instance == null) {
        	instance = new FacebookLoginActivity();
        }
        return instance;
    }
	
	/**
	 * Static, so the success callback reads the value the latest onCreate took from the intent. It
	 * holds 16 until an intent sets it.
	 */
	private static int platform = 16;
	
	/**
	 * Picks the alternate app id and client token when USE_PRIBEVAN_FACEBOOK is set, then starts
	 * both trackers. Failures are only logged, so the trackers may stay null; onDestroy checks
	 * for that.
	 */
	public void initFacebookSdk() {
		try{
			String applicationID = FacebookConfig.appId;
			String clientToken = FacebookConfig.clientToken;
			
			if(MarsDefine.USE_PRIBEVAN_FACEBOOK){        			
				applicationID = FacebookConfig.extraConfig;
				clientToken = FacebookConfig.extraSetting;
			}
 
			// Set the application id and client token on the SDK
			FacebookSdk.setApplicationId(applicationID);
			FacebookSdk.setClientToken(clientToken);

			// Both trackers only log changes. Nothing else in this class reads them.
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
		UjLog.LogInfo("FacebookLoginActivity onActivityResult");
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Forwarding the result to the callback manager is what makes the SDK call the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        
        // Set before finish, so the onDestroy that follows skips the cancel-and-logout path.
        resultReceived = true;
        finish();
    }	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FacebookLoginActivity.instance = this;
		UjLog.LogInfo("Facebook activity onCreate");
		
		// Goes through getInstance, which now returns this activity because instance was just set.
		// The trackers therefore land on this object's fields.
		FacebookLoginActivity.getInstance().initFacebookSdk();		
		
	    // The launching intent must carry extras. A missing platform key reads as 0 and a missing
	    // permission key as null.
	    Bundle b = getIntent().getExtras();
	    String[] permission = b.getStringArray("permission");
	    FacebookLoginActivity.platform = b.getInt("platform");
		
        // Created before the permission check, so onActivityResult and onDestroy find a callback
        // manager even when no login is started.
        callbackManager = CallbackManager.Factory.create();
        
        if (permission == null) {
    		UjLog.LogErr("Facebook Login Need Permissions");
            return;
        }
        
        UjLog.LogInfo("permissions : " + Arrays.toString(permission));
        
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));
        
        // The callback is registered after the login is launched. Results only reach it when
        // onActivityResult forwards them to callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permission));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());
                UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
                
                // Polls every 100 ms until the profile loads. Once the request timeout has passed,
                // the login goes on without it, with empty profile fields.
                final long profileDeadline = System.currentTimeMillis() + NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT;
                // The Handler binds to the looper of the thread that delivers onSuccess, so each
                // check runs on that thread without blocking it between polls.
                final android.os.Handler each_second = new android.os.Handler();
                each_second.postDelayed(new Runnable() {
                	@Override
                	public void run() {
                		if(Profile.getCurrentProfile() != null || System.currentTimeMillis() >= profileDeadline){
                			//登入成功後,呼叫自動登入,將token發送到server進行驗證
                			WaitProgressManager.Instance().Dismiss(0);
                			// Four comma-separated fields: token, profile id, name and a 960 by
                			// 960 picture URI. If the deadline passed with no profile, the last
                			// three are empty, for example "TOKEN,,,".
                			String fbData = loginResult.getAccessToken().getToken()+","+((Profile.getCurrentProfile() != null) ? Profile.getCurrentProfile().getId() : "")+","+((Profile.getCurrentProfile() != null) ? Profile.getCurrentProfile().getName() : "")+","+((Profile.getCurrentProfile() != null) ? Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString() : "");
                			LoginMgr.Instance().RequestDispatcherSns(platform, fbData);
                			
                			// loginState follows the callbacks here: 1 after success, 3 after
                			// cancel, 2 after error.
                			FacebookConfig.loginState = 1;
                			//oncategory = 4, 用戶操作成功事件
                			//onevent = 1, 取得access token成功
                			//params[0] = FacebookPlatform.LOGIN_API
                			//params[1] = 取得fb access token時，回傳的字串
                			MarsMain.Instance().SendMessage("4", "1",
                					new String[] {FacebookPlatform.LOGIN_API, loginResult.getAccessToken().getUserId()});
                		}else{
                			each_second.postDelayed(this, 100);
                		}
                	}
                }, 100);
            }

            @Override
            public void onCancel() {
        		UjLog.LogInfo("FacebookLoginActivity onCancel");
        		
                // The wait dialog shown in onCreate is dismissed on every outcome. On success that
                // happens only once polling stops.
                WaitProgressManager.Instance().Dismiss(0);
                
                FacebookConfig.loginState = 3;
                UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
                
                //oncategory = 4, 用戶操作取消事件
                //params[0] = FacebookPlatform.LOGIN_API
                MarsMain.Instance().SendMessage("4", "2",
                    new String[] {FacebookPlatform.LOGIN_API});
            }

            @Override
            public void onError(FacebookException exception) {
                UjLog.LogErr(exception.getMessage());
                FacebookConfig.loginState = 2;
                //oncategory = 4, 用戶操作失敗事件
                //params[0] = FacebookPlatform.LOGIN_API
                //params[1] = exception message
                MarsMain.Instance().SendMessage("4", "3",
                    new String[] {FacebookPlatform.LOGIN_API, exception.getMessage()});
                
                WaitProgressManager.Instance().Dismiss(0);
                
                // Only an authorization failure triggers a logout. Other errors leave the current
                // session as it is.
                if (exception instanceof FacebookAuthorizationException) {
                    FacebookManager.getInstance().logOut();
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
    	
    	if(profileTracker != null && profileTracker.isTracking()){
    		profileTracker.stopTracking();	
    	}
    	
    	if(accessTokenTracker != null && accessTokenTracker.isTracking()){
    		accessTokenTracker.stopTracking();	
    	}
    	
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
