/*
 * Customises WebView browser-chrome callbacks. JavaScript dialogs are logged and left to the
 * default handling, page permission requests go to a confirm/cancel dialog, and file chooser
 * requests open a photo selection activity. File chooser state lives in static fields, so every
 * instance shares one pending callback. The photo activity reads that callback through
 * getFileCallback, while clearFileCallback and clearFileIntent reset the shared fields. A photo
 * URI recorded through setPhotoUri has its read grant revoked at the next JavaScript alert.
 */
package webview.chrome;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.SelectPhoto.SelectPhoto;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.frame.UJWebviewSelectPhotoActivity;

public class UJWebChromeClient extends WebChromeClient {
    private static ValueCallback filePathCallback;

    /**
     * Holds the ValueCallback from the latest onShowFileChooser until it is answered or cleared;
     * at most one is pending at a time.
     */
    private static ValueCallback fileCallback;

    public static void clearFileCallback() {
        fileCallback = null;
    }

// ------------------------------- file -----------------------------------//
    private static Uri photoUri;

    /**
     * Holds the intent built from the chooser parameters; it is reset by clearFileIntent.
     */
    private static Intent fileIntent;
    
    /**
     * The URI is kept only below API 33. From API 33 on, the call does nothing, so onJsAlert has
     * nothing to revoke.
     */
    public static void setPhotoUri(Uri a_Uri)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            photoUri = a_Uri;
        }
    }

    public static void openPhotoLibrary()
    {
        // The launch is posted to the activity's UI thread rather than run on the calling thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The extras ask the selection activity for the photo library with quality 80.
                Intent android_intent =new Intent(MarsMain.Instance().GetActivity(), UJWebviewSelectPhotoActivity.class);
                android_intent.putExtra("type", SelectPhoto.SelectPhotoType.PHOTO_LIBRARY);
                android_intent.putExtra("quality", 80);
                MarsMain.Instance().GetActivity().startActivity(android_intent);
            }
        });
    }

    public static ValueCallback getFileCallback() {
        return fileCallback;
    }

    public static void clearFileIntent(){
        fileIntent = null;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        UjLog.LogInfo("UJWebChromeClient onJsAlert : " + url + " , message : " + message);

        // The package-targeted revokeUriPermission overload needs API 26. Combined with
        // setPhotoUri, this runs only on API 26 to 32, and clearing the field makes each grant
        // revoked once.
        if (photoUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MarsMain.Instance().GetContext().revokeUriPermission(MarsMain.Instance().GetContext().getPackageName(), photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            photoUri = null;
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        UjLog.LogInfo("UJWebChromeClient onJsBeforeUnload : " + url + " , message : " + message);
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        UjLog.LogInfo("UJWebChromeClient onJsConfirm : " + url + " , message : " + message);
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        UjLog.LogInfo("UJWebChromeClient onJsPrompt : " + url + " , message : " + message);
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        UjLog.LogInfo("UJWebChromeClient onPermissionRequest" + request.toString());

        final PermissionRequest permissionRequest = request;
        // The dialog is built on the UI thread because this callback may arrive off it.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialAlertDialogBuilder dialog = UjTools.CreateMarsAlertDialogBuilder();
                // The title shows the requesting origin, and the message lists the requested
                // resources one per line.
                dialog.setTitle(String.valueOf(permissionRequest.getOrigin()));
                dialog.setMessage(TextUtils.join("\n", permissionRequest.getResources()));
                // Not cancelable, so the request ends only through the grant or deny button.
                dialog.setCancelable(false);
                dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Grants every resource the page asked for; there is no per-resource
                        // choice.
                        permissionRequest.grant(permissionRequest.getResources());
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        permissionRequest.deny();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
        UjLog.LogInfo("UJWebChromeClient onPermissionRequestCanceled" + request.toString());
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        // A still-pending callback is answered with null, cancelling that earlier chooser, before
        // the new one replaces it, so no callback is left unanswered.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        
        fileCallback = filePathCallback;
        fileIntent = fileChooserParams.createIntent();
        openPhotoLibrary();
        // Returning true tells WebView that this client owns the callback and will answer it
        // later.
        return true;
    }
}
