/*
 * Logs the page's JavaScript dialogs, asks the user before granting a page's permission request,
 * and answers file-chooser requests by opening a photo-picking activity. The pending file-chooser
 * callback, its intent and a camera image URI are kept in static fields. They are therefore shared
 * by every instance and reached by other code through the static getters and clear methods. A
 * stored camera URI has its read grant revoked the next time a page shows an alert, and the URI is
 * then forgotten.
 */
package app.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pribevan.mars.SelectPhoto.SelectPhoto;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.view.frame.UJWebviewSelectPhotoActivity;

import java.util.Arrays;

public class UjWebChromeClient extends WebChromeClient {
    /**
     * Set from the chooser params on each file-chooser request and dropped by
     * clearFileChooserIntent.
     */
    private static Intent fileChooserIntent;

    /**
     * Set only through setCameraImageUri and cleared in onJsAlert after its grant is revoked.
     */
    private static Uri cameraImageUri;
    private static ValueCallback filePathCallback;

    /**
     * Callback of the pending file-chooser request; a newer request first completes it with null.
     */
    private static ValueCallback uploadMessage;
    private static ValueCallback fileCallback;

    /**
     * Starts UJWebviewSelectPhotoActivity in photo-library mode with a quality extra of 80; the
     * start is posted through runOnUiThread, so it happens on the UI thread.
     */
    public static void launchPhotoPicker() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJWebviewSelectPhotoActivity.class);
                intent.putExtra("type", SelectPhoto.SelectPhotoType.PHOTO_LIBRARY);
                intent.putExtra("quality", 80);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        };
        MarsMain.Instance().GetActivity().runOnUiThread(r);
    }

    public static void clearUploadMessage() {
        uploadMessage = null;
    }

    /**
     * Stores the URI only on API 19 to 32 inclusive; on API 33 and up the call is ignored and any
     * earlier value stays.
     */
    public static void setCameraImageUri(Uri newUri) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion < Build.VERSION_CODES.TIRAMISU) {
            cameraImageUri = newUri;
        }
    }

    public static void clearFileChooserIntent() {
        fileChooserIntent = null;
    }

    public static ValueCallback getFilePathCallback() {
        return filePathCallback;
    }

    public static void clearFilePathCallback() {
        filePathCallback = null;
    }

    public static ValueCallback getUploadMessage() {
        return uploadMessage;
    }

    public static ValueCallback getFileCallback() {
        return fileCallback;
    }

    public static void clearFileCallback() {
        fileCallback = null;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        UjLog.LogInfo("UJWebChromeClient onJsAlert : " + url + " , message : " + message);
        // The three-argument revokeUriPermission exists from API 26, hence the version check; the
        // read grant for this app's package is removed and the URI cleared, so it is revoked only
        // once.
        if (cameraImageUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MarsMain.Instance().GetContext().revokeUriPermission(
                    MarsMain.Instance().GetContext().getPackageName(), cameraImageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraImageUri = null;
        }

        // The alert is then handled as the base client would handle it.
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

    /**
     * The dialog is built in a Runnable posted through runOnUiThread, so it is created on the UI
     * thread whatever thread calls this.
     */
    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        UjLog.LogInfo("UJWebChromeClient onPermissionRequest" + permissionRequest.toString());

        // ask the user on the UI thread
        Runnable r = new Runnable() {
            public void run() {
                // The dialog is not cancelable, so the user must press OK, which grants every
                // requested resource, or Cancel, which denies the whole request.
                new AlertDialog.Builder(MarsMain.Instance().GetActivity())
                        .setMessage(permissionRequest.getOrigin() + " requests access to: "
                                + Arrays.toString(permissionRequest.getResources()))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                permissionRequest.grant(permissionRequest.getResources());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                permissionRequest.deny();
                            }
                        })
                        .show();
            }
        };
        MarsMain.Instance().GetActivity().runOnUiThread(r);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        super.onPermissionRequestCanceled(permissionRequest);
        UjLog.LogInfo("UJWebChromeClient onPermissionRequestCanceled" + permissionRequest.toString());
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback callback, FileChooserParams fileChooserParams) {
        // Returning false below API 21 leaves the request to the WebView's default handling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // An older pending callback is completed with null before being replaced, so that request
        // ends as cancelled instead of waiting.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        uploadMessage = callback;
        fileChooserIntent = fileChooserParams.createIntent();
        launchPhotoPicker();

        // true tells the WebView that the stored callback will be answered later, after the picker
        // returns.
        return true;
    }
}
