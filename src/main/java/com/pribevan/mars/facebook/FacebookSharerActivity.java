/*
 * Shares a link through the Facebook share dialog. onCreate sets up the SDK with the default app
 * id and client token, reads appLinkUrl from the intent extras, registers a result callback and
 * shows the dialog. The dialog's answer comes back through onActivityResult, which forwards it to
 * the callback manager and then finishes the activity. The callback reports success with the post
 * id, cancel, or failure to the core, each tagged with the sharer API name.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

import com.facebook.share.Sharer;

import com.facebook.share.model.ShareLinkContent;

import com.facebook.share.widget.ShareDialog;

import app.facebook.FacebookConfig;
import app.facebook.FacebookManager;

public class FacebookSharerActivity extends Activity {
    
    /**
     * Points to the live activity from onCreate to onDestroy. Nothing in this class reads it.
     */
    private static FacebookSharerActivity instance = null;
    
    CallbackManager callbackManager;
    
	// Facebook SDK 分享事件
	ShareDialog shareDialog;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookSharerActivity onActivityResult");
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Forwarding the result here is what lets the share dialog call the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        
        finish();
    }	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	FacebookSharerActivity.instance = this;
		UjLog.LogInfo("Facebook SharingActivity onCreate");
		
		String applicationID = FacebookConfig.appId;
		String clientToken = FacebookConfig.clientToken;
		
		// Set the application id and client token on the SDK
		FacebookSdk.setApplicationId(applicationID);
		FacebookSdk.setClientToken(clientToken);
		
	    // The launching intent must carry extras holding the appLinkUrl string.
	    Bundle b = getIntent().getExtras();
	    String appLinkUrl = b.getString("appLinkUrl");
		
		// Created before the dialog is shown, so onActivityResult always finds a callback manager.
		callbackManager = CallbackManager.Factory.create();
		
	    try {
            // The class-level check runs before the dialog is built, so a device that cannot show
            // link shares never reaches show.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
            	shareDialog = new ShareDialog(this);
            	shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    	UjLog.LogInfo("Sharer onSuccess result: " + result.getPostId());
                		// 分享成功事件
                        MarsMain.Instance().SendMessage("4", "1", new String[] {FacebookPlatform.SHARER_API, result.getPostId()});
                    }
                    
                    @Override
                    public void onCancel() {
                    	UjLog.LogInfo("Sharer onCancel");
                		// 取消分享事件
                        MarsMain.Instance().SendMessage("4", "2", new String[] {FacebookPlatform.SHARER_API});
                    }
                    
                    @Override
                    public void onError(FacebookException exception) {
                    	UjLog.LogErr(exception.getMessage());
                		// 分享失敗事件
                        MarsMain.Instance().SendMessage("4", "3", new String[] {FacebookPlatform.SHARER_API, exception.getMessage()});
                        
                        // Only an authorization failure logs out. Other share errors just report
                        // the failure.
                        if (exception instanceof FacebookAuthorizationException) {
                        	FacebookManager.getInstance().logOut();
                        }
                    }
                });
                
                // Only the content URL is set. The dialog builds the rest of the share from that
                // link.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(appLinkUrl))
                        .build();
                
                shareDialog.show(linkContent);
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog ends here. The exception text is
            // sent as the failure and the activity finishes.
            UjLog.LogErr(getClass().getSimpleName(), e);
            MarsMain.Instance().SendMessage("4", "3", new String[] {FacebookPlatform.SHARER_API, e.getMessage()});
            finish();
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

    @Override
    protected void onDestroy() {
        // Cleared only if it still points to this instance, so destroying an old activity leaves a
        // newer one in place.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
