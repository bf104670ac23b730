/*
 * Walks one player through the terms-and-privacy gate against the account server: the test sets
 * the published times and URLs, re-sends the settings so the gate is on, declines once, then
 * agrees on both pages and logs in. Later steps raise the published times, clear the saved check
 * time so RequestUserRuleInfo sees them, and agree again from the user center. readPage is the
 * shared step each agreement needs, and PlayerDataStore is read back to prove which times were
 * kept.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.data.PlayerDataStore;
import app.data.PrefsDictionary;
import testing.GameHarness;

/** The agreement gate: terms and privacy (cmd 107, frame 115) before the first login. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    /** Lets the web page finish loading and the agree countdown run out; returns the page's URL. */
    static String readPage(Player p) throws Exception {
        WebView page = (WebView) p.game.awaitView("webview");
        Button agree = (Button) p.game.awaitView("readme_ask_agree");
        // The agree button starts disabled and only enables after the page load and the countdown.
        assertFalse(agree.isEnabled());
        String url = shadowOf(page).getLastLoadedUrl();
        // The WebView shadow loads nothing, so the client's onPageFinished is called by hand with
        // the last requested URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // Six seconds of main-looper time lets the countdown end; the next assert fails if it has
        // not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(agree.isEnabled());
        return url;
    }

    @Test
    public void agreeToTermsAndPrivacyBeforeLogin() throws Exception {
        Player p = new Player();
        try {
            // Times are in seconds, a minute back; privacy is one second later so the two can be
            // told apart in every assert below.
            long published = System.currentTimeMillis() / 1000 - 60;
            p.game.server.agreementTime = published;
            p.game.server.privacyTime = published + 1;
            p.game.server.agreementUrl = p.game.server.url() + "/terms";
            p.game.server.privacyUrl = p.game.server.url() + "/privacy";
            // The settings request is sent again to pick up the new times and URLs, and 1/22 is
            // awaited before any login.
            LoginMgr.Instance().SetServiceURL(p.game.server.url()); // settings again: the gate is on
            GameHarness.await("1", "22");

            // declined: no login, and the next login asks again
            LoginMgr.Instance().LoginByOneClickV2();
            // 1/19 carries terms time, privacy time, terms URL and privacy URL joined by @@@.
            assertEquals(published + "@@@" + (published + 1) + "@@@" + p.game.server.agreementUrl + "@@@"
                    + p.game.server.privacyUrl, GameHarness.await("1", "19"));
            p.click("readme_ask_decline");
            GameHarness.await("1", "14");
            // Declining must not open any session on the server.
            assertTrue(p.game.server.sessions.isEmpty());
            LoginMgr.Instance().LoginByOneClickV2();
            GameHarness.await("1", "19");
            // Terms come first, then privacy; each page needs its own read and agree.
            assertEquals(p.game.server.agreementUrl, readPage(p));
            p.click("readme_ask_agree");
            assertEquals(p.game.server.privacyUrl, readPage(p));
            p.click("readme_ask_agree");
            p.game.awaitView("btnStartGame").performClick();
            GameHarness.await("1", "1");
            PlayerDataStore agreed = PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID());
            assertEquals(published, agreed.getUserRuleTime(0));
            assertEquals(published + 1, agreed.getPrivacyTime(0));

            // 1/26 is a JSON object holding at least privacyURL and userRuleUpdateTime.
            MarsPlatform.RequestUserRuleInfo();
            JSONObject info = new JSONObject(GameHarness.await("1", "26"));
            assertEquals(p.game.server.privacyUrl, info.getString("privacyURL"));
            assertEquals(published, info.getLong("userRuleUpdateTime"));

            // new terms, seen once the check interval is over: the user center waits for the player to agree
            p.game.server.agreementTime = published + 30;
            // Zeroing the saved check time makes the interval count as over, so the request
            // fetches the newer terms time.
            PrefsDictionary.getInstance().putLong("Mars_UserRule_UpdateTime", 0L);
            MarsPlatform.RequestUserRuleInfo();
            assertEquals(published + 30, new JSONObject(GameHarness.await("1", "26")).getLong("userRuleUpdateTime"));
            // With unagreed terms the user center first raises 1/19 and shows the page;
            // textAccountID appears only after agreeing.
            MarsPlatform.OpenUserCenterPanel();
            GameHarness.await("1", "19");
            readPage(p);
            p.click("readme_ask_agree");
            p.game.awaitView("textAccountID");
            assertEquals(published + 30, agreed.getUserRuleTime(0));

            // new terms and privacy together: agreeing to both from the user center keeps both
            p.game.server.agreementTime = published + 40;
            // Both times change, so two pages follow in order and both stored times must move.
            p.game.server.privacyTime = published + 41;
            PrefsDictionary.getInstance().putLong("Mars_UserRule_UpdateTime", 0L);
            MarsPlatform.RequestUserRuleInfo();
            GameHarness.await("1", "26");
            MarsPlatform.OpenUserCenterPanel();
            GameHarness.await("1", "19");
            readPage(p);
            p.click("readme_ask_agree");
            assertEquals(p.game.server.privacyUrl, readPage(p));
            p.click("readme_ask_agree");
            p.game.awaitView("textAccountID");
            assertEquals(published + 40, agreed.getUserRuleTime(0));
            assertEquals(published + 41, agreed.getPrivacyTime(0));
        } finally {
            p.stop();
        }
    }
}
