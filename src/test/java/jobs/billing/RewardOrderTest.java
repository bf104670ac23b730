/*
 * Two owned reward purchases are set up before billing starts. One is signed with the registered
 * licence key and one with a fresh key. InitGoogleIAB then reports both on 2/17, as JSON objects
 * joined by @@@. Claims are made by product id. The test claims the wrongly signed purchase first
 * and the valid one second. It then queries purchases again to see which one is still owned.
 */
package jobs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.GameHarness.await;

import com.android.billingclient.api.BillingClient;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/** Play Points reward purchases are reported to the server (2/17), claimed (2/22) and consumed; a purchase not
 * signed with the app's licence key is refused (2/9). */
@RunWith(RobolectricTestRunner.class)
public class RewardOrderTest {

    @Test
    public void claimRewardOrders() throws Exception {
        GameHarness game = BillingGame.start();
        try {
            // The server maps each reward product to a design id, which comes back as designId in
            // the 2/17 JSON.
            game.server.billing.rewardProducts.put("pass.rew", "2001");
            game.server.billing.rewardProducts.put("gold.rew", "2002");
            String passOrder = BillingClient.setPaidForTest("pass.rew", BillingGame.LICENCE.getPrivate()).getOrderId();
            BillingClient.setPaidForTest("gold.rew", BillingGame.newKey().getPrivate());
            GooglePlatform.Instance().InitGoogleIAB(BillingGame.LICENCE_KEY, "s1", "c1", "Hero");
            String[] orders = await("2", "17").split("@@@");
            assertEquals(2, orders.length);
            // The two entries come in no fixed order, so the pass entry is picked by its product
            // id.
            JSONObject pass = new JSONObject(orders[0].contains("pass.rew") ? orders[0] : orders[1]);
            assertEquals(passOrder, pass.getString("orderId"));
            assertEquals("0", pass.getString("state"));
            assertEquals("2001", pass.getString("designId"));

            GooglePlatform.GPPClaimOrder(new String[]{"gold.rew"});
            assertEquals("67017", await("2", "9"));
            GooglePlatform.GPPClaimOrder(new String[]{"pass.rew"});
            assertEquals("1", await("2", "22"));

            // the claimed purchase was consumed: only the refused one is found and reported again
            GooglePlatform.Instance().queryPurchases();
            // Only gold.rew is still owned, because its claim was refused and it was not consumed.
            String again = await("2", "17");
            assertTrue(again, again.contains("gold.rew") && !again.contains("pass.rew"));
        } finally {
            game.stop();
        }
    }
}
