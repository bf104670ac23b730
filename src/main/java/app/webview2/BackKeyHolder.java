/*
 * A WebViewClient that routes page events to URL callbacks registered by mode and URL substring.
 * Mode "1" callbacks are checked when a page finishes, and mode "2" callbacks when a load is about
 * to start; the first matching action receives the URL's query parameters as a map. Loads of
 * non-http(s) URLs are turned into browsable intents. When a page finishes, the client also hides
 * the soft keyboard and notifies a static listener shared by all instances.
 */
package app.webview2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BackKeyHolder extends WebViewClient {

    // mode ("1" page finished, "2" url loading) -> (url substring -> action)
    private Map callbacks = null;
    /**
     * Callback that receives the parsed query map of a matched URL, including the full URL under
     * the key "url".
     */
    public interface UrlAction {
        void onParams(Map params);
    }

    /**
     * Splits the text after the first "?" into key=value pairs; with no "?", indexOf gives -1 and
     * the whole URL is parsed. Example: "p?x=1&y=&z=2" yields url, x=1 and z=2, since pairs with
     * an empty key or value are skipped. Values are not URL-decoded, and at most 21 pairs are
     * read.
     */
    private Map parseQuery(String url) {
        Map params = new HashMap();
        String qstr = url.substring(url.indexOf("?") + 1);
        params.put("url", url);
        int j = 0;
        while (!qstr.equals("") && qstr.contains("=")) {
            int eqIndex = qstr.indexOf("=");
            String key = qstr.substring(0, eqIndex);
            String rest = qstr.substring(eqIndex + 1);
            String value;
            int ampIndex = rest.indexOf("&");
            if (ampIndex >= 0) {
                value = rest.substring(0, ampIndex);
                qstr = rest.substring(ampIndex + 1);
            } else {
                value = rest.substring(0);
                qstr = "";
            }

            UjLog.LogInfo("!!!!! key = " + key + ", value = " + value);
            if (!key.equals("") && !value.equals(""))
                params.put(key, value);
            j++;
            if (j > 20)
                break;
        }
        return params;
    }

    /**
     * Returns true once the first non-empty registered key contained in the URL has a non-null
     * action, which is then called. When several keys match, HashMap iteration order decides which
     * one runs. An unknown mode or no match returns false.
     */
    private boolean dispatchUrl(String mode, String striped) {
        Map urlCallbackMap = (Map) callbacks.get(mode);
        if (urlCallbackMap == null)
            return false;
        Iterator entries = urlCallbackMap.entrySet().iterator();
        while (true) {
            while (true) {
                if (!entries.hasNext()) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) entries.next();
                if (entry != null) {
                    String key = (String) entry.getKey();
                    if (!key.equals("") && striped.contains(key)) {
                        UrlAction action = (UrlAction) urlCallbackMap.get(key);
                        if (action != null) {
                            action.onParams(parseQuery(striped));
                            return true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the mode's map on first use; registering the same mode and key again replaces the
     * earlier action. A NullPointerException is logged, not rethrown.
     */
    public void registerCallback(String mode, String urlKey, UrlAction action) {
        try {
            if (!callbacks.containsKey(mode)) {
                callbacks.put(mode, new HashMap());
            }

            ((Map) this.callbacks.get(mode)).put(urlKey, action);
        } catch (NullPointerException e) {
            UjLog.printStackTrace(e);
        }
    }

    public interface BackKeyListener {
        void onPageLoaded();
    }

    /**
     * Static, so a listener set here is notified by whichever instance finishes a page.
     */
    public static BackKeyListener pageFinishedListener;

    public BackKeyHolder() {
        callbacks = new HashMap();
    }

    /**
     * Acts only below API 21. A mode "2" match returns false so the WebView loads the URL itself.
     * A non-http(s) URL is launched as an intent with the browsable category and with component
     * and selector cleared, so the URI cannot name an explicit target. A parse or launch failure
     * returns true, which stops the load.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UjLog.LogWarn("Webview shouldOverrideUrlLoading");
            if (dispatchUrl("2", url))
                return false;
            try {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
            } catch (Exception e) {
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(webview, url);
    }

    // API 21 later
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {

        // Same handling for API 21 and later, with the URL taken from the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UjLog.LogDebug("Webview shouldOverrideUrlLoading - 21");
            if (dispatchUrl("2", request.getUrl().toString()))
                return false;
            try {
                if (!request.getUrl().toString().startsWith("http://") && !request.getUrl().toString().startsWith("https://")) {
                    Intent intent = Intent.parseUri(request.getUrl().toString(), 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
            } catch (Exception e) {
                return true;
            }
        }

        // A non-http(s) URL is never loaded by the WebView, whether or not an intent was launched
        // for it.
        if (!request.getUrl().toString().startsWith("http://") && !request.getUrl().toString().startsWith("https://")) {
            return true;
        }

        return super.shouldOverrideUrlLoading(webview, request);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap facIcon) {
        UjLog.LogInfo("Webview is onPageStarted for url:" + url);
        super.onPageStarted(view, url, facIcon);
    }
    @Override
    public void onPageFinished(WebView view, final String url) {
        UjLog.LogInfo("Webview is onPageFinished for url:" + url);
        // Mode "1" callbacks run before the keyboard is hidden and before the listener is
        // notified.
        dispatchUrl("1", url);
        InputMethodManager imm = (InputMethodManager) MarsMain.Instance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden against the activity's decor view only when the input method
        // manager reports itself active.
        boolean isOpen = imm.isActive();
        UjLog.LogInfo("[UJWebViewClient] onPageFinished. isOpen = " + isOpen);
        if (isOpen)
            imm.hideSoftInputFromWindow(MarsMain.Instance().GetActivity().getWindow().peekDecorView().getWindowToken(), 0);

        if (pageFinishedListener != null) {
            pageFinishedListener.onPageLoaded();
        }

        super.onPageFinished(view, url);
    }

    /**
     * Certificate errors are cancelled except for one fixed host. For that host, the decision goes
     * to the user through a dialog. Only the host part of the error's URL is compared, so any port
     * or path on that host qualifies.
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // 192.168.199.91 webview should allow self certs
        if (error != null && error.getUrl() != null && "192.168.199.91".equals(Uri.parse(error.getUrl()).getHost())) {
            UjLog.LogErr("Webview connect to 192.168.199.91 allow self-certs");

            // The load proceeds only if the user presses the positive button; any other button
            // cancels it.
            UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType eventType) {
                    if (eventType == UjMaterialAlertDialog.ButtonType.Positive) {
                        UjLog.LogErr("Webview connect to MSDK-Dev Server 192.168.199.91 needs allow self-certs");
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }
            };

            UjMaterialAlertDialog.getInstance().createPermissionDialog("Webview connect to 192.168.199.91 allow self-certs", event).show();
        } else {
            handler.cancel(); // Android default behavior
        }
    }
}
