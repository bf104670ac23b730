package jobs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testing.GameHarness.await;
import static testing.GameHarness.idleFor;

import com.android.billingclient.api.BillingClient;
import com.pribevan.mars.platform.GooglePlatform;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/** What the game is told when billing is not ready, the key or character is wrong, an item is unknown
 * or a purchase's signature is not the app's. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayRulesTest {

    @Test
    public void refusals() throws Exception {
        GameHarness game = BillingGame.start();
        try {
            GooglePlatform google = GooglePlatform.Instance();
            assertFalse(google.checkPlayServices()); // no Play services on this device (and no missing-manifest-value throw)
            // not initialised
            assertEquals(67039, google.DoPurchase("1001", "tag"));
            assertEquals("67039@@@", await("2", "4"));
            google.queryInventoryInApp();
            assertEquals("67039@@@0", await("2", "16"));
            assertEquals(67039, google.getGoogleBillingConfigAsync());
            assertEquals("67039@@@", await("2", "23"));

            // no character name, then a licence key the server has not registered
            assertEquals(67026, google.InitGoogleIAB(BillingGame.LICENCE_KEY, "s1", "c1", ""));
            assertEquals("0", await("2", "1"));
            game.server.billing.licenceKey = BillingGame.newKeyText();
            assertEquals(0, google.InitGoogleIAB(BillingGame.LICENCE_KEY, "s1", "c1", "Hero"));
            assertEquals("0", await("2", "7"));
            game.server.billing.licenceKey = BillingGame.LICENCE_KEY;
            assertEquals(0, google.InitGoogleIAB(BillingGame.LICENCE_KEY, "s1", "c1", "Hero"));
            assertEquals("1", await("2", "1"));
            assertEquals("0@@@0", await("2", "16"));

            // the server's product is not on Play: none listed, and its purchase stops once the order is made
            idleFor(1000);
            assertEquals(0, google.DoPurchase("1001", "tag"));
            await("2", "19");
            assertEquals("67003@@@", await("2", "4"));

            // once ready: the product list again; no Play account, so no billing config, then one in Taiwan
            BillingClient.setProductForTest("gem.100", "100 gems", "A pouch of gems", 1990000, "USD");
            google.queryInventoryInApp();
            assertEquals("0@@@1", await("2", "16").substring(0, 5));
            assertEquals(0, google.getGoogleBillingConfigAsync());
            assertEquals("6@@@{}", await("2", "23"));
            BillingClient.playAccountCountry = "TW";
            assertEquals(0, google.getGoogleBillingConfigAsync());
            assertEquals("0@@@{\"countryCode\":\"TW\"}", await("2", "23"));

            // an item the server does not sell
            idleFor(1000);
            assertEquals(0, google.DoPurchase("9999", "tag"));
            assertEquals("67003@@@", await("2", "4"));

            // a purchase not signed with the app's licence key is refused (tried twice), never delivered
            idleFor(1000);
            BillingClient.setPaidForTest("gem.100", BillingGame.newKey().getPrivate());
            assertEquals(0, google.DoPurchase("1001", "tag"));
            assertEquals("67017", await("2", "9"));
            assertEquals("67017", await("2", "9"));
            idleFor(500);
            synchronized (UnityPlayer.messages) {
                assertFalse(UnityPlayer.messages.toString(), UnityPlayer.messages.toString().contains("2###2###"));
            }
            assertFalse(game.server.billing.orders.values().iterator().next().verified);
        } finally {
            game.stop();
        }
    }
}
