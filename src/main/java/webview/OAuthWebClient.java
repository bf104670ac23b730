/*
 * Watches finished page loads in the account dialog's WebView for the sign-in callback URL that
 * TwitterShare supplies. From that URL it reads the verifier, or the state, code and session query
 * parameters. It reports success or failure as module "6" messages and then posts message 0 to
 * AccountDialogManager. A finished load of the plain home page, when the previous finished URL
 * differed, counts as a failed sign-in. The base class handling always runs first, and lastUrl
 * carries the previous finished URL from one call to the next.
 */
package webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

import app.twitter.TwitterShare;
import app.ui.AccountDialogManager;

/**
 * OAuth webview客戶端
 */
public class OAuthWebClient extends WebPageClient {

    /**
     * Each constructor call overwrites this with the newest instance.
     */
    public static OAuthWebClient instance = null;

    /**
     * Starts empty, so the first finished load of the home page already counts as a change.
     */
    private String lastUrl = "";
    public OAuthWebClient() {
        super();
        instance = this;
    }

    /**
     * 接收OAuth授權回調並送出登入結果訊息
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Calling super first runs the base logging, close-link handling, keyboard hiding and
        // listener before the callback is parsed.
        super.onPageFinished(view, url);
        // 檢查是否是回調URL
        if (url.startsWith(TwitterShare.getInstance().getCallbackUrl())) {
            Uri uri = Uri.parse(url);
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            String oauthState = uri.getQueryParameter("state");
            String oauthCode = uri.getQueryParameter("code");
            String oauthSession = uri.getQueryParameter("session");

            // 如果有OAuthVerifier或oauthCode，請求Token
            if (oauthVerifier != null) {
                TwitterShare.getInstance().completeLogin(oauthVerifier);
                //取得verifier
                MarsMain.Instance().SendMessage("6", "1" , new String[]{"0", oauthVerifier});
            } else if (oauthState != null && oauthCode != null && oauthSession != null) {
                //state、code、session同時傳遞,以","分割
                String gamersClub = oauthState + "," + oauthCode + "," + oauthSession;
                LoginMgr.Instance().RequestDispatcherSns(6, gamersClub);
                //取得code
                MarsMain.Instance().SendMessage("6", "1" , new String[]{"0",oauthCode});
            } else {
                // Any other mix, such as code without session, reports phase "2" with a
                // one-element payload, unlike the two-element failure sent further down.
                MarsMain.Instance().SendMessage("6", "2" , new String[]{"Missing oauth_verifier or code"});
            }

            // Runs for every callback URL, whether or not sign-in succeeded.
            AccountDialogManager.getInstance().postMessage(0, null);
        }  else if (url.contains("redirect_after_login")) {
            Uri uri = Uri.parse(url);
            String redirectUri = uri.getQueryParameter("redirect_after_login");

        } else if (url.equals("https://twitter.com/") && !lastUrl.equals(url)) {
            // Comparing with lastUrl stops a repeated finish of the same home page from sending
            // the failure twice; the dialog steps back when it has a previous frame and otherwise
            // posts message 0.
            if (AccountDialogManager.getInstance().hasPreviousFrames()) {
                AccountDialogManager.getInstance().goBack();
            } else {
                AccountDialogManager.getInstance().postMessage(0, null);
            }
            UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
            MarsMain.Instance().SendMessage("6", "2" , new String[]{"1","User Auth Failed"});
        }
        // Updated after every finished page, matching or not.
        lastUrl = url;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
    }
}
