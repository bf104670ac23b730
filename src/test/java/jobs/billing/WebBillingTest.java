package jobs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.GameHarness.await;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import testing.GameHarness;

/** Initialise UJ web billing, open the web-billing page (frame 4), buy from it through Google Play, or get the
 * page's address for a payment channel the game opens itself. */
@RunWith(RobolectricTestRunner.class)
public class WebBillingTest {

    /** The page following a link (what the WebView asks its client about). */
    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void buyThroughWebBillingPage() throws Exception {
        GameHarness game = BillingGame.start();
        try {
            PribevanPlatform web = PribevanPlatform.Instance();
            assertEquals(67039, web.DoPurchase("gem", "customer"));
            assertEquals(0, web.InitUJWebBilling("s1", "c1", "Hero"));
            assertEquals("0", await("3", "2"));
            assertEquals(0, web.RequestUJOrderList());
            assertEquals("0", await("3", "1"));

            // channel 1: the game gets the page's address
            web.DoPurchaseWitAddPaymentChannel("gem", "customer", "", 1, "");
            String[] reply = await("3", "3").split("@@@");
            assertEquals("0", reply[0]);
            assertTrue(reply[1], game.server.billing.webBillingPages.containsValue(reply[1]));

            // channel 0: the page opens in frame 4; its ujgoogleplay:// link buys the item through Google Play
            BillingClient.setProductForTest("gem.100", "100 gems", "A pouch of gems", 1990000, "USD");
            GooglePlatform.Instance().InitGoogleIAB(BillingGame.LICENCE_KEY, "s1", "c1", "Hero");
            await("2", "16");
            web.DoPurchase("gem", "customer");
            WebView page = (WebView) game.awaitView("webview");
            String address = shadowOf(page).getLastLoadedUrl();
            assertTrue(address, address.contains("item=gem") && game.server.billing.webBillingPages.containsValue(address));
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link("ujgoogleplay://?itemid=1001"));
            assertEquals("1001", await("2", "19").split("@@@")[0]);
            assertEquals("1@@@", await("2", "3"));
        } finally {
            game.stop();
        }
    }
}
