/*
 * Shows a URL in an embedded frame using the stock app WebView and Chrome clients, with no console
 * handling. args[0] becomes the inherited initialUrl, which is loaded, and the optional args[1]
 * becomes currentUrl, which is used as the title. Both showWebContent and onArgsReceived rebuild
 * the view through onCreateView.
 */
package webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;

import webview.chrome.UJWebChromeClient;
import app.ui.AccountDialogManager;
import app.webview2.UjSimpleWebViewClient;
import pribevan.marssdk.ujcast.WebViewFrame;

public class SimpleWebView extends WebViewFrame {

    public SimpleWebView(Object[] args) {
        super("view_webview_embedded", args);
        closeConfirmed = false;
        initialUrl = (String) args[0];
        if (args.length > 1) {
            currentUrl = (String) args[1];
        }
        show();
    }

    @Override
    protected void showWebContent() {
        onCreateView();
    }


    @Override
    protected void onArgsReceived(final Object[] args) {
        super.onArgsReceived(args);
        onCreateView();
    }

    @Override
    protected void onCreateView() {
        // Inherited setup runs first so that findView can locate the inflated "webview" and
        // "imageButton".
        super.onCreateView();
        webView = (WebView) findView("webview");
        if (webView == null) {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }

        // use local app webview client
        UjSimpleWebViewClient webViewClient = new UjSimpleWebViewClient();
        webView.setWebViewClient(webViewClient);

        // A plain UJWebChromeClient is used, so console messages and progress get no special
        // handling here.
        webView.setWebChromeClient(new UJWebChromeClient());

        // load url
        webView.loadUrl(initialUrl);
        applyLayout();
        webView.getSettings().setJavaScriptEnabled(true);

        setTitle(currentUrl);
        // The icon is shown only when the title text is non-empty.
        setIconVisibility(currentUrl.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        backButton = (ImageButton) findView("imageButton");
        if (backButton != null) {
            backButton.setOnClickListener(closeClickListener);
        }
    }

    // click listener collection
    View.OnClickListener closeClickListener = throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing posts the same message 0 that the other embedded frames use to dismiss the
            // dialog.
            AccountDialogManager.getInstance().postMessage(0, null);
        }
    });
}
