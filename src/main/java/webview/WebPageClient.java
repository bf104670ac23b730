/*
 * Base WebView client for the app's web pages. Each finished load is logged and passed to
 * DeepLinkHandler close handling; it also hides the soft keyboard and notifies the static
 * PageFinishedListener. For navigation, DeepLinkHandler gets the first chance at a URL. Other
 * non-http(s) URLs are launched as browsable intents through the main activity, and http(s) pages
 * load in the WebView itself.
 */
package webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;

import services.DeepLinkHandler;

public class WebPageClient extends WebViewClient
{
    /**
     * One static listener is shared by every client instance; setting it replaces the previous
     * one, and null turns notification off.
     */
    public static PageFinishedListener listener = null;
    public WebPageClient() {
        super();
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        UjLog.LogInfo("Webview is onPageFinished for url:" + url);
        String TAG = "[UJWebViewClient]";
        DeepLinkHandler.handleCloseLink(url);
        // When the input method is active, the keyboard is hidden using the activity window's
        // token, so a keyboard opened for a form does not stay over the next page.
        InputMethodManager inputMethodManager = (InputMethodManager) MarsMain.Instance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = inputMethodManager.isActive();
        UjLog.LogInfo(TAG + " onPageFinished. isOpen = " + isOpen);
        if(isOpen)
            inputMethodManager.hideSoftInputFromWindow(MarsMain.Instance().GetActivity().getWindow().peekDecorView().getWindowToken(), 0);

        // The listener fires after close-link and keyboard handling and before the base
        // implementation.
        if (null != listener) {
            listener.onPageLoaded();
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        UjLog.LogInfo("Webview is onPageStarted for url:" + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
    {
        if (error == null || !"192.168.199.91".equals(Uri.parse(error.getUrl()).getHost()))
            handler.cancel(); 
        else
        {
            UjLog.LogErr("Webview connect to 192.168.199.91 allow self-certs");
            UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType eButtonType) 
                {
                    if(eButtonType == UjMaterialAlertDialog.ButtonType.Positive)
                    {
                        UjLog.LogErr("Webview connect to MSDK-Dev Server 192.168.199.91 needs allow self-certs");
                        handler.proceed(); //DEV server Need allow self-certs
                    }
                    else
                    {
                        handler.cancel();
                    }
                   
                }
            };
            UjMaterialAlertDialog dialog = UjMaterialAlertDialog.getInstance().createPermissionDialog("Webview connect to 192.168.199.91 allow self-certs", event);
            dialog.show();
        }
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        UjLog.LogDebug("Webview shouldOverrideUrlLoading - 21"); // if Android API < 21, not invoked anymore

        //Check DeepLink first
        if(DeepLinkHandler.handleDeepLink(request.getUrl().toString()))
        {
            // Returning true means the WebView does not load a URL that the deep-link handler
            // accepted.
            return true;
        }

        try {
            // http and https URLs are left alone here; any other scheme is parsed as an intent
            // URI.
            if (request.getUrl().toString().startsWith("http://") ||
                    request.getUrl().toString().startsWith("https://") ) {
                //do nothing
            } else {
                Intent intent = Intent.parseUri(request.getUrl().toString(), 0);
                // Adding BROWSABLE and clearing the component and selector makes the intent
                // resolve like a clicked link to a browsable activity, not to a component named
                // inside the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                MarsMain.Instance().GetActivity().startActivity(intent);

            }
        } catch (Exception e) {
            // A parse failure, or no activity able to handle the intent, ends in true, so the
            // WebView does not try to load the URL either.
            return true;
        }

        //Let the WebView load web requests normally (url starting with http or https)
        if(request.getUrl().toString().startsWith("http://") || request.getUrl().toString().startsWith("https://"))
        {
            // Web URLs are left to the base implementation, so the WebView loads them itself.
            return super.shouldOverrideUrlLoading(view, request);
        }
        else
        {
            // A non-web URL, once handed to another activity, is never loaded inside the WebView.
            return true;
        }
    }

    /**
     * Callback for finished page loads; it has one method and takes no arguments.
     */
    public interface PageFinishedListener {
        void onPageLoaded();
    }
}
