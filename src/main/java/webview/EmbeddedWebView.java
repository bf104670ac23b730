/*
 * Shows a web page in an embedded frame and watches the page's console output for a JSON
 * authorization result. The constructor stores the URL and an optional title, then calls show().
 * Both showWebContent and onArgsReceived rebuild the view through onCreateView, which wires the
 * clients, loads the URL and sets up the title. A non-empty "code" starts SNS login, and an
 * "error" is reported as a cancel or a failure, each followed by a status message to MarsMain.
 */
package webview;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AccountDialogManager;
import app.webview2.BackKeyHolder;
import pribevan.marssdk.ujcast.WebViewFrame;

public class EmbeddedWebView extends WebViewFrame {
    private WebView webView2 = null;

    private String title2 = "";
    private String url = "";

    /**
     * args[0] must be a String URL, and args[1], if present, must be a String title. With one
     * argument the title stays "", which later hides the icon.
     */
    public EmbeddedWebView(Object[] args) {
        super("view_webview_embedded", args);
        closeConfirmed = false;
        url = (String) args[0];
        if(args.length > 1) {
            title2 = (String) args[1];
        }

        // The fields are assigned before show(), so any view setup it triggers already sees the
        // URL and title.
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
    protected void onCreateView()
    {
        super.onCreateView();

        // The WebView is looked up by the id "webview". If the layout lacks it, setup stops before
        // any client, URL or back button is wired.
        webView2 = (WebView) findView("webview");
        if(webView2 == null) {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }

        // use local app webview client
        BackKeyHolder webViewClient = new BackKeyHolder();
        webView2.setWebViewClient(webViewClient);
        webView2.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                try {
                    // the message may carry an auth code, so its content is not logged
                    UjLog.LogInfo("console message received");
                    // Every console line is parsed as JSON, and plain text throws JSONException,
                    // which is logged at debug level and otherwise ignored.
                    JSONObject jsonObject = new JSONObject(message.message());
                    if(jsonObject.has("code")) {
                        String access_token = jsonObject.getString("code");
                        // An empty code does nothing, so the dialog stays open and no status is
                        // sent.
                        if(!access_token.isEmpty()) {
                            // sns login
                            AccountDialogManager.getInstance().postMessage(0,null);
                            // The dialog is closed first, then the token is dispatched with
                            // request type 23, and status "0" is sent to MarsMain.
                            LoginMgr.Instance().RequestDispatcherSns(23,access_token);

                            MarsMain.Instance().SendMessage("13", "1",new String[]{"0"});
                        }
                    } else if(jsonObject.has("error")) {
                        String error = jsonObject.getString("error");

                        // Only the exact value "user_cancelled_authorize" counts as a cancel and
                        // sends status "3". Any other error shows a toast and sends status "2"
                        // followed by the error text.
                        if(error.equals("user_cancelled_authorize")) {
                            AccountDialogManager.getInstance().postMessage(0,null);
                            UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));

                            MarsMain.Instance().SendMessage("13","1",new String[]{"3"});
                        } else {
                            UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError") + ":" + error);

                            MarsMain.Instance().SendMessage("13","1",new String[]{"2",error});
                        }
                    }
                } catch (JSONException e) {
                    UjLog.LogDebug(e.getMessage());
                }
                // Returning true marks every console message as handled, including ones that
                // failed to parse.
                return true;
            }
        });

        // load url
        webView2.loadUrl(url);
        applyLayout();
        webView2.getSettings().setJavaScriptEnabled(true);

        setTitle(title2);
        // For example, a frame opened with only a URL has title "", so the icon is made INVISIBLE.
        setIconVisibility( title2.isEmpty() ? View.INVISIBLE : View.VISIBLE );

        backButton = (ImageButton)findView("imageButton");
        // The back button is optional in the layout. When present, it closes the dialog with the
        // same postMessage(0, null) used by the auth paths.
        if(backButton != null) backButton.setOnClickListener(closeClickListener);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // # click listener collection
    //////////////////////////////////////////////////////////////////////////////////////////////
    View.OnClickListener closeClickListener = throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountDialogManager.getInstance().postMessage(0,null);
        }
    });
}
