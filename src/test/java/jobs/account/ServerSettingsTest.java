package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import testing.GameHarness;

/**
 * The settings (cmd 11) as the server is configured: user-center rows and OpenPrivacyPanel open the pages
 * they name, and the phone screen offers the server's area list and checks numbers by its rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

    /** Waits for the web frame to load the given page. */
    static void awaitPage(Player p, String url) throws Exception {
        for (int i = 0; i < 100; i++) {
            GameHarness.idleFor(100);
            if (url.equals(shadowOf((WebView) p.game.awaitView("webview")).getLastLoadedUrl())) return;
        }
        throw new AssertionError("no page " + url);
    }

    /** The player closes the web frame. */
    static void close(Player p) throws Exception {
        View exit = p.game.awaitView("navigationExitView");
        exit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        exit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        GameHarness.idleFor(300);
    }

    @Test
    public void pagesAndPhoneRulesFromTheSettings() throws Exception {
        Player p = Player.loggedIn();
        try {
            AccountServer server = p.game.server;
            server.menu.add("News");
            server.menu.add("FanPage");
            server.newsUrl = server.url() + "/news";
            server.fanPageUrl = server.url() + "/fans";
            server.privacyUrls.put("en-US", server.url() + "/privacy");
            server.areaCodeList = new JSONObject().put("a", "Testland(+999)");
            server.reviseFormatList = new JSONObject().put("+9990", "+999");
            server.verifyPhoneNumberRule = new JSONObject().put("13", new JSONObject().put("a", "+9995"))
                    .put("99", new JSONObject());
            GameHarness.await("1", "22"); // the boot's
            LoginMgr.Instance().SetServiceURL(server.url());
            GameHarness.await("1", "22");

            MarsPlatform.OpenUserCenterPanel();
            p.tapRow(2);
            awaitPage(p, server.newsUrl);
            close(p);
            // no fan-page links in the settings: the fan-page row opens the one fan page
            MarsPlatform.OpenUserCenterPanel();
            p.tapRow(3);
            awaitPage(p, server.fanPageUrl);
            close(p);
            MarsPlatform.OpenPrivacyPanel();
            awaitPage(p, server.privacyUrls.get("en-US"));

            // the one area is chosen already; its rewrite drops the leading 0, and the rule of 13 signs takes the rest;
            // the game's language has changed, so the screen asks for the area list again (cmd 123): the same list
            TelephoneVerifyPlatform.Instance().RequestTelephoneVerifyStatus();
            GameHarness.await("7", "1");
            UjTools.SetSDKLanguage(22);
            MarsPlatform.OpenTelephoneVertifyPanel();
            TextInputLayout area = (TextInputLayout) p.game.awaitView("areaInputLayout");
            assertEquals("Testland", area.getEditText().getText().toString());
            ((TextInputLayout) p.game.awaitView("phoneInputLayout")).getEditText().setText("0512345678");
            p.click("btnPhoneVerfiySend");
            assertEquals("0@@@", GameHarness.await("7", "4"));
            assertTrue(server.verify.sentCodes.containsKey("+999512345678"));
            GameHarness.awaitTrue("the area list for language 22", () -> TelephoneVerify.Instance().GetLanguageCode() == 22);
            assertEquals(server.areaCodeList.toString(), TelephoneVerify.Instance().GetServerAreaCodeList().toString());
        } finally {
            p.stop();
        }
    }
}
