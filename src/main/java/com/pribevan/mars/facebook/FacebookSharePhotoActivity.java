/*
 * Shares one photo through the Facebook share dialog. onCreate sets up the SDK, takes the pending
 * image bytes held in FacebookManager, decodes them into a bitmap, registers a result callback and
 * shows the dialog. The dialog's answer comes back through onActivityResult, which forwards it to
 * the callback manager so the callback can report success with the post id, cancel, or error to
 * the core. It then clears the pending bytes and finishes. The null-bytes, exception and error
 * paths each send a failure message tagged with the share-photo API name.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import com.facebook.share.widget.ShareDialog;

import app.facebook.FacebookConfig;
import app.facebook.FacebookManager;

public class FacebookSharePhotoActivity extends Activity {
    
    /**
     * Points to the live activity from onCreate to onDestroy. Nothing in this class reads it.
     */
    private static FacebookSharePhotoActivity instance = null;
    
    CallbackManager callbackManager;
    
	// Facebook SDK 分享事件
	ShareDialog shareDialog;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookSharerActivity onActivityResult");
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Forwarding the result here is what makes the share dialog call the callback registered
        // in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        
        // Clearing the shared slot after the result means a later launch without new bytes hits
        // the null check instead of sending this image again.
        FacebookManager.m_PendingPhotoBytes = null;
        finish();
    }	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	FacebookSharePhotoActivity.instance = this;
		UjLog.LogInfo("Facebook SharingActivity onCreate");
		
		// Unlike the login activity, this always uses the default app id and client token, with no
		// alternate-config switch.
		String applicationID = FacebookConfig.appId;
		String clientToken = FacebookConfig.clientToken;
		
		// Set the application id and client token on the SDK
		FacebookSdk.setApplicationId(applicationID);
		FacebookSdk.setClientToken(clientToken);
		
		// Created before the bytes are read, so the callback manager exists by the time any dialog
		// result arrives.
		callbackManager = CallbackManager.Factory.create();
		
		try {
            byte[] imageData = FacebookManager.m_PendingPhotoBytes;
            // Reports an error and finishes, so the blank activity does not stay open.
            if (imageData == null) {
                UjLog.LogErr("FacebookSharePhotoActivity Image byte is null");
                MarsMain.Instance().SendMessage("4", "3", new String[] {FacebookPlatform.SHAREPHOTO_API, "Image byte is null"});
                finish();
                return;
            }

            // 將 byte[] 轉換成 Bitmap
            Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            // 產生 SharePhoto
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bmp).build();

            // The class-level check asks whether photo sharing is possible at all. The
            // content-level canShow below then checks this specific photo before show.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                shareDialog = new ShareDialog(this);
                // The callback is registered before show, so the result forwarded in
                // onActivityResult has a receiver.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        UjLog.LogInfo("[SharePhoto onSuccess] result: " + result.getPostId());
                        MarsMain.Instance().SendMessage("4", "1", new String[] {FacebookPlatform.SHAREPHOTO_API, result.getPostId()});
                    }

                    @Override
                    public void onCancel() {
                        UjLog.LogInfo("[SharePhoto onCancel]");
                        MarsMain.Instance().SendMessage("4", "2", new String[] {FacebookPlatform.SHAREPHOTO_API});
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        UjLog.LogErr("[SharePhoto onError] " + exception.getMessage());
                        MarsMain.Instance().SendMessage("4", "3", new String[] {FacebookPlatform.SHAREPHOTO_API, exception.getMessage()});
                        // Only an authorization failure logs out. Other share errors just report
                        // the failure.
                        if (exception instanceof FacebookAuthorizationException) {
                            FacebookManager.getInstance().logOut();
                        }
                    }
                });

                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(sharePhoto)
                        .build();

                // 分享圖片
                if (shareDialog.canShow(content)) {
                    shareDialog.show(content);
                }
            }
        } catch (Exception e) {
            // Any exception while decoding, building or showing ends here. The exception text is
            // sent as the failure, the pending bytes are cleared and the activity finishes.
            UjLog.LogErr(getClass().getSimpleName(), e);
            MarsMain.Instance().SendMessage("4", "3", new String[] {FacebookPlatform.SHAREPHOTO_API, e.getMessage()});
            FacebookManager.m_PendingPhotoBytes = null;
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
