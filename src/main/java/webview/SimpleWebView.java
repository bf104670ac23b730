package webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;

import chrome.BaseChromeClient;
import app.ui.AccountDialogManager;
import webclient.SimpleWebViewClient;
import pribevan.marssdk.ujcast.WebViewFrame;

public class SimpleWebView extends WebViewFrame {

    public SimpleWebView(Object[] args) {
        super("view_webview_embedded", args);
        closeConfirmed = false;
        initialUrl = (String) args[0];
        if (args.length > 1) {
            currentUrl = (String) args[1];
        }
        create();
    }

    @Override
    protected void init() {
        onCreateView();
    }


    @Override
    protected void onShow(final Object[] args) {
        super.onShow(args);
        onCreateView();
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        webView = (WebView) findViewByName("webview");
        if (webView == null) {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }

        // use local app webview client
        SimpleWebViewClient webViewClient = new SimpleWebViewClient();
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new BaseChromeClient());

        // load url
        webView.loadUrl(initialUrl);
        forword();
        webView.getSettings().setJavaScriptEnabled(true);

        setTitleText(currentUrl);
        setIconVisibility(currentUrl.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        backButton = (ImageButton) findViewByName("imageButton");
        if (backButton != null) {
            backButton.setOnClickListener(closeClickListener);
        }
    }

    // click listener collection
    View.OnClickListener closeClickListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountDialogManager.getInstance().postMessage(0, null);
        }
    });
}
