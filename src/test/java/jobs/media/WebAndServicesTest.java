/*
 * Exercises the in-game web page, the system browser, the network-state bridge and the
 * advertising-id lookup in one sequence on a single harness. The page is checked by its loaded
 * URL, then a non-web link is pushed through its WebViewClient to see it handed to another app,
 * and a tap on the exit view closes the dialog. Network checks read the starting connection, then
 * give the active network Wi-Fi capabilities and fire the game's registered callbacks by hand. The
 * last step expects an empty advertising id and a report naming the missing module.
 */
package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;

import com.pribevan.mars.bridge.NetworkStateBridge;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.ui.AccountDialogManager;
import testing.GameHarness;

/** Web pages, network state, advertising id without its extension module. */
@RunWith(RobolectricTestRunner.class)
public class WebAndServicesTest {

    @Test
    public void webPagesNetworkAndAdvertisingId() throws Exception {
        GameHarness game = new GameHarness();
        try {
            // the page opens in frame 120 with its title; a non-web link leaves for another app; close ends it
            MarsPlatform.OpenURL("http://127.0.0.1:1/help", true, "Help");
            // awaitView finds the view by its id name; the cast holds only if that view is the
            // page's WebView.
            WebView page = (WebView) game.awaitView("webview");
            assertEquals("http://127.0.0.1:1/help", shadowOf(page).getLastLoadedUrl());
            // Only getUrl carries data; the other members describe a plain main-frame GET with a
            // gesture, so the client reaches its link handling.
            page.getWebViewClient().shouldOverrideUrlLoading(page, new android.webkit.WebResourceRequest() {
                public android.net.Uri getUrl() { return android.net.Uri.parse("market://details?id=game"); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public java.util.Map<String, String> getRequestHeaders() { return null; }
            });
            Intent store = shadowOf(game.game).getNextStartedActivity();
            // The link is handed on unchanged as the started intent's data.
            assertEquals("market://details?id=game", store.getDataString());
            android.view.View exit = game.awaitView("navigationExitView");
            // A DOWN then UP at the same point makes a tap through the view's touch handling.
            exit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            exit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            // Drains the main looper so work the tap posted has run before the dialog's state is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(AccountDialogManager.getInstance().getDialog().isShowing());

            // the system browser
            MarsPlatform.OpenURLWithSystemBrowser("https://example.org/news");
            shadowOf(Looper.getMainLooper()).idle();
            Intent browser = shadowOf(game.game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://example.org/news", browser.getDataString());

            // the state of the active network
            NetworkStateBridge net = NetworkStateBridge.getInstance();
            // Before any change the active network counts as connected but not Wi-Fi.
            assertTrue(net.IsNetworkConnect());
            assertFalse(net.IsWiFiConnect());
            ConnectivityManager cm = (ConnectivityManager) game.game.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Capabilities with only the Wi-Fi transport; attaching them to the active network
            // changes what the bridge reports without replacing the network.
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
            assertTrue(net.IsWiFiConnect());
            assertEquals("WiFi", net.GetNetworkType());
            // a change of network, once the game's activity is created (again), reaches the game as 18/1
            org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
            for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks())
                if (cb.getClass().getName().startsWith("com.pribevan.mars.NetworkState.")) cb.onAvailable(cm.getActiveNetwork());
            assertEquals("1", GameHarness.await("18", "1"));
            assertFalse(net.IsNetworkConnect());

            // no advertising-id module -> empty id and 1/37 naming the missing module
            assertEquals("", MarsPlatform.GetAdvertisingId());
            assertEquals("201", GameHarness.await("1", "37"));
            assertFalse(MarsPlatform.IsEnabledAdvertisingId());
        } finally {
            // Runs even after a failed assertion, so the harness is always stopped.
            game.stop();
        }
    }
}
