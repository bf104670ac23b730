/*
 * Checks that a purchase after a character switch is booked to the new character. Billing is first
 * initialised for c1. The character is then set to c2, and 21/1 answers "0". Billing is
 * initialised again for c2, and 2/1 answers "1" each time. The purchase of 1001 is then signed
 * with the registered key. The test takes the order id from the third @@@ field of 2/19, expects
 * 2/2 to report it, and reads that order's characterId on the server.
 */
package jobs.billing;

import static org.junit.Assert.assertEquals;
import static testing.GameHarness.await;

import com.android.billingclient.api.BillingClient;
import com.pribevan.mars.bridge.PlayerCharactorBridge;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/** The game switches character, then initialises Google Play billing again; orders go to the new character. */
@RunWith(RobolectricTestRunner.class)
public class CharacterSwitchBillingTest {

    @Test
    public void ordersFollowTheNewCharacter() throws Exception {
        GameHarness game = BillingGame.start();
        try {
            GooglePlatform google = GooglePlatform.Instance();
            BillingClient.setProductForTest("gem.100", "100 gems", "A pouch of gems", 1990000, "USD");
            assertEquals(0, google.InitGoogleIAB(BillingGame.LICENCE_KEY, "s1", "c1", "Hero"));
            assertEquals("1", await("2", "1"));
            PlayerCharactorBridge.getInstance().setCharacterData("s1", "c2", "Mira");
            assertEquals("0", await("21", "1"));
            assertEquals(0, google.InitGoogleIAB(BillingGame.LICENCE_KEY, "s1", "c2", "Mira"));
            assertEquals("1", await("2", "1"));

            // A signature from the registered key lets the server verify the purchase, so 2/2
            // reports success.
            BillingClient.setPaidForTest("gem.100", BillingGame.LICENCE.getPrivate());
            assertEquals(0, google.DoPurchase("1001", "tag"));
            String order = await("2", "19").split("@@@")[2];
            assertEquals("1@@@" + order, await("2", "2"));
            assertEquals("c2", game.server.billing.orders.get(order).characterId);
        } finally {
            game.stop();
        }
    }
}
