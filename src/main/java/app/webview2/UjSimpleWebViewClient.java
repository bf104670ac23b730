package app.webview2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

import app.twitter.TwitterShare;
import app.ui.AccountDialogManager;

/**
 * Each constructed instance replaces the static instance, so the field holds the latest one.
 */
public class UjSimpleWebViewClient extends BackKeyHolder {

    public static UjSimpleWebViewClient instance = null;

    public UjSimpleWebViewClient() {
        super();
        instance = this;
    }

    private String lastUrl = "";
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap facIcon) {
        super.onPageStarted(view, url, facIcon);
    }
    @Override
    public void onPageFinished(WebView view, final String url) {
        // Runs super first, so URL actions and the page listener fire before the login handling
        // below.
        super.onPageFinished(view, url);

        // A URL starting with the callback address carries the verifier. When present it completes
        // the login and is reported with result "0".
        if (url.startsWith(TwitterShare.getInstance().getCallbackUrl())) { // check if the url is the one
            // registered for the callback.

            // extract the token
            Uri uri = Uri.parse(url);
            String oauthVerifierToken = uri.getQueryParameter("oauth_verifier");
            // The verifier is null if the query lacks oauth_verifier; that counts as a failed authorization.
            if (oauthVerifierToken == null) {
                UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
                MarsMain.Instance().SendMessage("6", "2", new String[]{"1", "User Auth Failed"});
            } else {
                // finish login with the verifier
                TwitterShare.getInstance().completeLogin(oauthVerifierToken);

                MarsMain.Instance().SendMessage("6", "1", new String[]{"0", oauthVerifierToken});
            }
            AccountDialogManager.getInstance().postMessage(0, null);
        } else if (url.contains("redirect_after_login")) {
            Uri uri = Uri.parse(url);
            uri.getQueryParameter("redirect_after_login");
        } else {

            // Landing on the site root counts as a failed authorization. The lastUrl check keeps a
            // repeated finish of the same URL from reporting it twice.
            if (url.equals("https://twitter.com/") && !lastUrl.equals(url)) {

                if(AccountDialogManager.getInstance().hasPreviousFrames()) {
                    AccountDialogManager.getInstance().goBack();
                } else {
                    AccountDialogManager.getInstance().postMessage(0, null);
                }

                UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
                MarsMain.Instance().SendMessage("6", "2", new String[]{"1", "User Auth Failed"});
            }
        }

        // Updated for every finished URL, the callback URL included.
        lastUrl = url;
    }

}
