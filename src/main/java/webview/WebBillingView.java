/*
 * Hosts a billing and user-center web page with a progress bar, cookie restore and URL-pattern
 * callbacks registered on a cached BackKeyHolder. These callbacks close the dialog, start a Google
 * Play purchase, load a URL in the same view, or hide the back button on final pages.
 * onPageFinished records the last URL and its cookie string, which setupWebView2 reuses when the
 * view is rebuilt. The constructor fills menuKey and the agent arguments, and onRelease uses them
 * to send request 12 when menuKey is "3" and closeConfirmed is set.
 */
package webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.ui.AccountDialogManager;
import app.webview2.BackKeyHolder;
import webview.chrome.UJWebChromeClient;
import pribevan.marssdk.ujcast.WebViewFrame;

public class WebBillingView extends WebViewFrame {
    private BackKeyHolder webClient;
    private WebView webView3 = null;
    private String url = "";

    private LinearProgressIndicator progressBar;
    private ImageButton backButton2 = null;
    private WebBackForwardList backForwardList;

    /**
     * These fields are static, so they are shared by every instance. A later instance built with
     * fewer arguments keeps the previous instance's values.
     */
    private static String agentArg1 = "";
    private static String agentArg2 = "";
    private static String agentArg3 = "";
    private static String menuKey = "";
    private String pendingCookie = "";

    public WebBillingView(Object[] args) {
        super("view_webview_embedded", args);
        url = (String) args[0];
        if(args.length > 1) {
            // toString lets a non-String key, such as a number, be passed in.
            menuKey = args[1].toString();
        }
        // The three agent arguments are read only when there are at least five elements. With two
        // to four arguments they keep their earlier values.
        if (args.length > 4) {
            agentArg1 = args[2].toString();
            agentArg2 = args[3].toString();
            agentArg3 = args[4].toString();
        }
        show();
    }

    /**
     * The client is built once and cached. onRelease clears it, so the next setup builds a fresh
     * one and registers every callback again.
     */
    private BackKeyHolder createWebClient() {
        if (webClient != null)
            return webClient;

        UjLog.LogDebug("UJWeb new UJWebViewClient");
        webClient = new BackKeyHolder() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page's cookie string is kept in the inherited title field and the finished
                // URL in url. A later setupWebView2 writes the cookie back for that URL and loads
                // it.
                WebBillingView.this.title = CookieManager.getInstance().getCookie(url);
                backForwardList = view.copyBackForwardList();
                WebBillingView.this.url = url;

                // A new Timer is created on each page finish. After 1500 ms it hides the bar, and
                // it posts to the UI thread because TimerTask runs on the Timer's background
                // thread, where views must not be touched.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Activity act = MarsMain.Instance().GetActivity();
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });

                    }
                }, 1500);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation shows the bar again, and onPageFinished hides it 1.5 s later.
                progressBar.setVisibility(View.VISIBLE);
            }
        };

        //close
        webClient.registerCallback("1",
                "close://",
                closeCallback);

        // Purchase and browser schemes are registered with tag "2" and the rest with tag "1". How
        // tags and patterns are matched is decided inside BackKeyHolder.
        webClient.registerCallback("2",
                "ujgoogleplay://",
                purchaseCallback);

        // Eight page names, from m_PointBuy through service, share finalUrlCallback.
        webClient.registerCallback("1",
                "m_PointBuy",
                finalUrlCallback);

        webClient.registerCallback("1",
                "support",
                finalUrlCallback);

        webClient.registerCallback("1",
                "games_list",
                finalUrlCallback);

        webClient.registerCallback("1",
                "news_list",
                finalUrlCallback);

        webClient.registerCallback("1",
                "main",
                finalUrlCallback);

        webClient.registerCallback("1",
                "account_main",
                finalUrlCallback);

        webClient.registerCallback("1",
                "news",
                finalUrlCallback);

        webClient.registerCallback("1",
                "service",
                finalUrlCallback);

        webClient.registerCallback("2",
                "browser://",
                browserCallback);

        return webClient;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    private BackKeyHolder.UrlAction closeCallback = new BackKeyHolder.UrlAction() {
        @Override
        public void onParams(Map params) {
            AccountDialogManager.getInstance().postMessage(0,null);
        }
    };

    private BackKeyHolder.UrlAction browserCallback = new BackKeyHolder.UrlAction() {
        @Override
        public void onParams(Map params) {
            UjLog.LogInfo("!!!!! UJWebViewClient webActBrowser => " + (String) params.get("url"));
            // The "url" parameter is loaded in this same WebView, not handed to an outside app.
            webView3.loadUrl((String) params.get("url"));
        }
    };

    private BackKeyHolder.UrlAction finalUrlCallback = new BackKeyHolder.UrlAction() {
        @Override
        public void onParams(Map params) {
            UjLog.LogInfo("!!!!! ACTION_FINAL_URL");
            // GONE also removes the button from the layout, unlike INVISIBLE.
            if(backButton2 != null && backButton2.getVisibility() == View.VISIBLE) {
                backButton2.setVisibility(View.GONE);
            }
        }
    };

    private BackKeyHolder.UrlAction purchaseCallback = new BackKeyHolder.UrlAction() {
        @Override
        public void onParams(Map params) {
            // The dialog closes whether or not an item is given. A link without "itemid" just
            // closes without buying.
            AccountDialogManager.getInstance().postMessage(0,null);

            if (params.containsKey("itemid")) {
                String itemId = (String) params.get("itemid");
                GooglePlatform.Instance().DoPurchase(itemId, "from third web billing");
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void showWebContent() {
        onCreateView();
    }

    @Override
    protected void onArgsReceived(final Object[] args) {
        super.onArgsReceived(args);
        onCreateView();
    }

    public void setupWebView2() {
        webView3 = findWebView();
        if(webView3 == null) {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }

        // If the bar was VISIBLE, it is hidden, made indeterminate, then shown again. If it was
        // INVISIBLE, it is made indeterminate and shown. A GONE bar stays gone.
        progressBar = (LinearProgressIndicator) findView("webview_horizontal_progress");
        if (progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.INVISIBLE);
        progressBar.setIndeterminate(true);
        if (progressBar.getVisibility() == View.INVISIBLE)
            progressBar.setVisibility(View.VISIBLE);

        webView3.getSettings().setJavaScriptEnabled(true);
        webView3.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView3.getSettings().setLoadWithOverviewMode(true);
        webView3.getSettings().setUseWideViewPort(true);
        webView3.getSettings().setDomStorageEnabled(true);

        // use local app webview client
        webView3.setWebViewClient(createWebClient());
        webView3.setWebChromeClient(new UJWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The first real progress report switches the bar from indeterminate to
                // determinate and animates it to newProgress, which runs 0 to 100.
                progressBar.setIndeterminate(false);
                progressBar.setProgressCompat(newProgress, true);
            }
        });

        webView3.setVerticalFadingEdgeEnabled(true);
        webView3.setHorizontalFadingEdgeEnabled(true);

        // This restores the cookie string that onPageFinished captured, before any load happens.
        if (title != null && !title.equals("")) {
            CookieManager.getInstance().setCookie(url, title);
        }

        // A WebView that already has a URL is left as is, and only logged. Otherwise the stored
        // url is loaded, which is the last finished page if one was recorded.
        if(webView3.getUrl() != null && !Objects.equals(webView3.getUrl(), "")) {
            UjLog.LogDebug("!!!!! UJWebBillingFrameView reload Url : " + webView3.getUrl());
        } else {
            UjLog.LogDebug("!!!!! UJWebBillingFrameView _webview loadUrl : " + url);
            webView3.loadUrl(url);
        }

        String titleKey = "";
        // Menu "2" uses user-center item 2 and "5" uses item 4, while "3" and "8" use string
        // resources. Any other key, including the empty default, calls setTitleVisibility(4), the
        // value of View.INVISIBLE.
        switch (menuKey) {
            case "2":
                SingleUserCenterItem userCenterItem = new SingleUserCenterItem(2);
                setTitle(userCenterItem.getMenuTitle());
                break;
            case "3":
                titleKey = "title_web_billing";
                setTitle(UjTools.GetStringResource(titleKey));
                break;
            case "5":
                userCenterItem = new SingleUserCenterItem(4);
                setTitle(userCenterItem.getMenuTitle());
                break;
            case "8":
                titleKey = "title_question_and_answer";
                setTitle(UjTools.GetStringResource(titleKey));
                break;
            default:
                setTitleVisibility(4);
                break;
        }

        applyLayout();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // # click listener collection
    //////////////////////////////////////////////////////////////////////////////////////////////
    View.OnClickListener backClickListener = throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With no earlier frame to return to, the dialog is closed. Otherwise it steps back
            // one frame, and in both cases the pending close confirmation is cleared.
            if(!AccountDialogManager.getInstance().hasPreviousFrames())
            {
                AccountDialogManager.getInstance().postMessage(0, null);
            }
            else
            {
                AccountDialogManager.getInstance().goBack();
            }

            closeConfirmed = false;
        }
    });

    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreateView() {
        super.onCreateView();
        setupWebView2();
    }

    @Override
    protected void onHidden() {
    }

    @Override
    public boolean isPersistent() {
        // Returning false reports this frame as not persistent to the frame base class.
        return false;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The flag is cleared before sending, so a second release cannot send again. When
        // agentArg2 is empty, three empty strings are sent in place of all three agent arguments.
        if (menuKey.equals("3") && closeConfirmed) {
            closeConfirmed = false;

            if(agentArg2.equals("")) {
                NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 12, new String[] {"", "", ""});
            } else {
                NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 12, new String[] {agentArg1, agentArg2, agentArg3});
            }
        }

        // Dropping the client makes createWebClient build and register a new one the next time the
        // view is set up.
        webClient = null;
    }
}
