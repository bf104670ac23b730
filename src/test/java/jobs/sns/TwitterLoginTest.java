package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.TwitterPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import testing.GameHarness;
import twitterserver.TwitterServer;

/** Twitter login: the settings' keys, OAuth 1.0a against the Twitter stand-in through the web view (frame 126). */
@RunWith(RobolectricTestRunner.class)
public class TwitterLoginTest {

    /** Plays the web view's browser: loads the page frame 126 opened and returns where it redirects. */
    static String browse(WebView page) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    @Test
    public void loginThroughOAuth() throws Exception {
        TwitterServer twitter = new TwitterServer().start();
        twitter.urls().forEach(System::setProperty);
        GameHarness game = new GameHarness();
        try {
            game.server.twitter = twitter;
            twitter.consumerKey = game.server.twitterApiKey = "app-key";
            twitter.consumerSecret = game.server.twitterApiKeySecret = "app-secret";
            game.server.twitterAccessToken = "owner-token";
            game.server.twitterAccessTokenSecret = "owner-secret";
            game.server.twitterCallbackUrl = "mars-twitter://callback";
            GameHarness.await("1", "22"); // the boot's; the game sets the URL again and the settings carry the keys
            LoginMgr.Instance().SetServiceURL(game.server.url());
            GameHarness.await("1", "22");
            twitter.userId = "1001";
            twitter.screenName = "ann";

            // the player approves on the page: 6/1 ["0", verifier], access token -> cmd 72 type 6 -> 1/1, bound, with the
            // screen name the server got from Twitter
            TwitterPlatform.LoginByTwitter();
            WebView page = (WebView) game.awaitView("webview");
            String callback = browse(page);
            shadowOf(page).getWebViewClient().onPageFinished(page, callback);
            assertEquals("0@@@" + Uri.parse(callback).getQueryParameter("oauth_verifier"), GameHarness.await("6", "1"));
            GameHarness.await("1", "1");
            String[] token = twitter.accessTokens.get("1001");
            assertTrue(StoreLoginTest.last(game, 72).getString("session").endsWith(",6,1,NOREGID," + token[0] + "," + token[1]));
            assertTrue(TwitterPlatform.IsBindTwitter());
            assertEquals("ann", TwitterPlatform.GetTwitterAccountDisplayName());

            // a verifier that the page did not give is refused: 6/2 ["RAT89"], nothing goes to the server
            int sent = game.server.requests.size();
            TwitterPlatform.LoginByTwitter();
            page = (WebView) game.awaitView("webview");
            callback = browse(page).replaceAll("oauth_verifier=\\w+", "oauth_verifier=forged");
            shadowOf(page).getWebViewClient().onPageFinished(page, callback);
            assertEquals("0@@@forged", GameHarness.await("6", "1"));
            assertEquals("RAT89", GameHarness.await("6", "2"));
            assertEquals(sent, game.server.requests.size());

            // the player denies on the page: the callback carries no verifier, 6/2 ["1", ...]
            TwitterPlatform.LoginByTwitter();
            page = (WebView) game.awaitView("webview");
            shadowOf(page).getWebViewClient().onPageFinished(page, "mars-twitter://callback?denied=x");
            assertEquals("1@@@User Auth Failed", GameHarness.await("6", "2"));

            // Twitter cannot be reached: the login fails with 6/2 [error code] instead of never answering
            twitter.stop();
            TwitterPlatform.LoginByTwitter();
            assertEquals("-1", GameHarness.await("6", "2"));
        } finally {
            game.stop();
            twitter.stop();
        }
    }
}
