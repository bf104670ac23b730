/*
 * Shows a web page inside the SDK UI, taking URL, title and layout name from indexes 0, 1 and 2 of
 * the data array. setupView attaches the clients and loads the URL only when the WebView has none
 * yet, then enables JavaScript and DOM storage. It wires a close control that fits the layout;
 * every close path sends message 0 with null to LoginMessageHub. refresh simply reruns setupView.
 */
package app.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageButton;

import app.login.layout.LoginMessageHub;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;

import pribevan.marssdk.ujgeneric.WebViewBase;
import webview.WebPageClient;

public class WebViewPage extends WebViewBase {
    View.OnClickListener closeClickListener = wrapClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            LoginMessageHub.getInstance().sendMessage(0, null);
        }
    });

    public WebViewPage(Object[] data)
    {
        // data must hold at least three Strings; the layout name at index 2 goes to the base
        // constructor before the fields are set.
        super((String)data[2], data);
        isPersistent = false;
        url  = (String)data[0];
        title  = (String)data[1];
        initialize();
    }

    @Override
    protected void loadScene(Object[] data)
    {
        super.loadScene(data);
        setupView();
    }

    @Override
    protected void setupView()
    {
        super.setupView();

        // Stops all setup when the base class found no WebView in the layout.
        if(webView == null)
        {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }

        WebPageClient client = new WebPageClient();
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVerticalFadingEdgeEnabled(true);
        webView.setHorizontalFadingEdgeEnabled(true);

        // An existing URL is kept, so refresh does not reload the page; only a null or empty URL
        // triggers loadUrl.
        if(webView.getUrl() != null && !webView.getUrl().isEmpty())
        {
            UjLog.LogErr("!!!!! webView reload Url :" + webView.getUrl());
        }
        else
        {
            UjLog.LogErr("!!!!! webView getUrl isEmpty");
            webView.loadUrl(url);
        }

        configureWebView();

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Only the embedded and fullscreen layouts use the navigation exit button and title bar;
        // any other layout wires the imageButton instead.
        if(getLayoutName().equals("view_webview_embedded") ||
                getLayoutName().equals("view_webview_fullscreen"))
        {
            setNavigationExitButtonListener(new NavigationButtonOnTouchListener()
            {
                @Override
                public void onNavigationClick()
                {
                    super.onNavigationClick();
                    LoginMessageHub.getInstance().sendMessage(0, null);
                }
            });

            setTitle(title);
            // An empty title hides the title bar text.
            if(title.length() > 0)
                setTitleVisibility(View.VISIBLE);
            else
                setTitleVisibility(View.INVISIBLE);
        }
        else
        {
            closeButton = (ImageButton) findViewByName("imageButton");
            // Layouts without imageButton get no close listener.
            if(closeButton != null)
                closeButton.setOnClickListener(closeClickListener);
        }

        // Reapplies the current SDK language with false as the second argument.
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
    }

    @Override
    public boolean isBackAllowed() {
        return false;
    }

    @Override
    protected void onShow() {
    }

    @Override
    protected void onHide() {
    }

    @Override
    protected void refresh() {
        setupView();
    }

}
