package com.pribevan.mars.view.frame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.pribevan.mars.core.common.utils.UjLog;

import app.webview.UjWebChromeClient;
import webview.chrome.UJWebChromeClient;

/**
 * Picks an image for a web page's file input. Started by the web chrome clients with the extras
 * "type" (SelectPhoto.SelectPhotoType) and "quality". The picked image, or null on cancel, answers
 * the pending file chooser callback of the chrome client that started it.
 */
public class UJWebviewSelectPhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UjLog.LogDebug("UJWebviewSelectPhotoActivity type = " + getIntent().getSerializableExtra("type"));

        Intent getPictureIntent;
        // From Android 13 the system photo picker is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getPictureIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        else
            getPictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getPictureIntent.setType("image/*");
        try {
            startActivityForResult(getPictureIntent, 1);
        } catch (ActivityNotFoundException e) {
            UjLog.LogErr("UJWebviewSelectPhotoActivity: no picker " + e.getMessage());
            sendResult(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // null when cancelled or nothing was picked.
        sendResult(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
    }

    private void sendResult(Uri[] result) {
        ValueCallback callback = UJWebChromeClient.getFileCallback();
        if (callback != null) {
            callback.onReceiveValue(result);
            UJWebChromeClient.clearFileCallback();
            UJWebChromeClient.clearFileIntent();
        }
        callback = UjWebChromeClient.getUploadMessage();
        if (callback != null) {
            callback.onReceiveValue(result);
            UjWebChromeClient.clearUploadMessage();
            UjWebChromeClient.clearFileChooserIntent();
        }
        finish();
    }
}
