package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.view.ViewDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import app.twitter.TwitterShare;
import app.ui.AccountDialogManager;
import google.signin.GoogleSignInManager;
import testing.GameHarness;

/**
 * Google (Credential Manager), Twitter (OAuth web view), Sign in with Apple (web view): the parts that
 * run without Google's, Twitter's or Apple's services.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {

    static ConsoleMessage console(String json) {
        return new ConsoleMessage(json, "", 0, ConsoleMessage.MessageLevel.LOG);
    }

    @Test
    public void googleTwitterApple() throws Exception {
        GameHarness game = new GameHarness();
        try {
            // Google (GoogleLoginTest logs in): a credential that is not a Google ID token gives 2/13 ["1", reason]
            LoginMgr.Instance().SetRequestMode(0);
            Method handle = GoogleSignInManager.class.getDeclaredMethod("handleSignIn", GetCredentialResponse.class, String.class);
            handle.setAccessible(true);
            handle.invoke(GoogleSignInManager.getInstance(), new GetCredentialResponse(new PasswordCredential("ann", "pw")), "");
            assertEquals("1@@@PasswordCredential is not supported yet.", GameHarness.await("2", "13"));
            assertEquals(1, game.server.requests.size());

            // without the Twitter keys from the settings the login stops at a toast
            int sent = game.server.requests.size();
            TwitterPlatform.LoginByTwitter();
            GameHarness.awaitTrue("the toast", () -> ShadowToast.showedToast(UjTools.GetStringResource("TwitterSettingsNotReady")));
            assertEquals(UjTools.GetStringResource("TwitterSettingsNotReady"), ShadowToast.getTextOfLatestToast());
            assertEquals(sent, game.server.requests.size());
            // with the keys (as the settings reply sets them), the OAuth page (frame 126, which the request token would open)
            // landing on the site
            // root means the player refused: 6/2 and the frame closes
            TwitterShare.getInstance().setCredentials("key", "secret", "token", "tokenSecret", "mars-twitter://callback");
            AccountDialogManager.getInstance().showFrameWithArgs(ViewDefine.FRAME_ID_TWITTER_LOGIN_WEB_VIEW, new Object[]{game.server.url() + "/oauth", "log in"});
            WebView page = (WebView) game.awaitView("webview");
            shadowOf(page).getWebViewClient().onPageFinished(page, "https://twitter.com/");
            assertEquals("1@@@User Auth Failed", GameHarness.await("6", "2"));
            GameHarness.awaitTrue("the frame's closing", () -> !AccountDialogManager.getInstance().getDialog().isShowing());
            assertFalse(AccountDialogManager.getInstance().getDialog().isShowing());

            // no SIWA URL set -> no page; with it, frame 125 loads it and the page's code logs in (cmd 8 type 23)
            ApplePlatform.LoginByApple();
            GameHarness.idleFor(200);
            assertFalse(AccountDialogManager.getInstance().getDialog().isShowing());
            ApplePlatform.Instance().SetLoginURL(game.server.url() + "/siwa");
            ApplePlatform.LoginByApple();
            page = (WebView) game.awaitView("webview");
            assertEquals(game.server.url() + "/siwa", shadowOf(page).getLastLoadedUrl());
            shadowOf(page).getWebChromeClient().onConsoleMessage(console("{\"error\":\"user_cancelled_authorize\"}"));
            assertEquals("3", GameHarness.await("13", "1"));
            ApplePlatform.LoginByApple();
            page = (WebView) game.awaitView("webview");
            shadowOf(page).getWebChromeClient().onConsoleMessage(console("{\"code\":\"apple-code\"}"));
            assertEquals("0", GameHarness.await("13", "1"));
            GameHarness.await("1", "1");
            assertTrue(StoreLoginTest.last(game, 72).getString("session").endsWith(",23,1,NOREGID,apple-code"));
            assertTrue(ApplePlatform.IsBindApple());
        } finally {
            game.stop();
        }
    }
}
