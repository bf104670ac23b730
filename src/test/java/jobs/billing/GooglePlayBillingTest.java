package jobs.billing;

import static org.junit.Assert.assertEquals;
import static testing.GameHarness.await;
import static testing.GameHarness.awaitTrue;
import static testing.GameHarness.idleFor;

import com.android.billingclient.api.BillingClient;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import billing.GoogleBillingManager;
import testing.GameHarness;

/** Initialise Google Play billing (products and prices), buy unpaid and paid, finish the purchase, count
 * undelivered orders. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

    @Test
    public void buyThroughGooglePlay() throws Exception {
        GameHarness game = BillingGame.start();
        try {
            GooglePlatform google = GooglePlatform.Instance();
            BillingClient.setProductForTest("gem.100", "100 gems", "A pouch of gems", 1990000, "USD"); // the Play Console's
            assertEquals(0, google.InitGoogleIAB(BillingGame.LICENCE_KEY, "s1", "c1", "Hero"));
            assertEquals("1", await("2", "1"));
            assertEquals("0@@@1@@@{\"type\":\"inapp\",\"productId\":\"gem.100\",\"title\":\"100 gems\",\"description\":"
                    + "\"A pouch of gems\",\"price_amount\":\"1.99\",\"format_price\":\"$1.99\",\"price_currency_code\":\"USD\"}",
                    await("2", "16"));
            assertEquals("1.99 1990000 $1.99 USD", GooglePlatform.GetSkuPrice("gem.100") + " " + GooglePlatform.GetSkuPriceAmountMicros("gem.100")
                    + " " + GooglePlatform.GetSkuFormatPrice("gem.100") + " " + GooglePlatform.GetSkuCurrency("gem.100"));

            // unpaid: the order is created, the Play flow ends cancelled
            assertEquals(0, google.DoPurchase("1001", "tag"));
            String created = await("2", "19");
            assertEquals("1@@@", await("2", "3"));
            String order = created.split("@@@")[2];
            assertEquals("1001@@@0@@@" + order, created);

            // paid: verified by the server, reported to the game with the undelivered-order count
            idleFor(1000);
            BillingClient.setPaidForTest("gem.100", BillingGame.LICENCE.getPrivate());
            assertEquals(0, google.DoPurchase("1001", "tag"));
            order = await("2", "19").split("@@@")[2];
            assertEquals("1001@@@1@@@" + order, await("2", "19"));
            assertEquals("1001@@@2@@@" + order, await("2", "19"));
            assertEquals("1001@@@60@@@" + order, await("2", "19"));
            assertEquals("1@@@" + order, await("2", "2"));
            assertEquals("1", await("2", "22"));
            assertEquals(true, game.server.billing.orders.get(order).verified);

            // the server still holds one undelivered order for the character
            google.RequestUJOrderList();
            assertEquals("1", await("2", "10"));

            // verify's 0 does not consume it: Play still counts it owned
            idleFor(1000);
            assertEquals(0, google.DoPurchase("1001", "tag"));
            await("2", "19");
            assertEquals("7@@@", await("2", "4"));

            // the owned purchase is found again; the server knows it delivered, so it is consumed
            google.queryPurchases();
            idleFor(1000);
            awaitTrue("the owned purchase's consumption", () -> !GoogleBillingManager.getInstance().hasActivePurchase());
            assertEquals(0, google.DoPurchase("1001", "tag"));
            await("2", "19");
            assertEquals("1@@@", await("2", "3"));
        } finally {
            game.stop();
        }
    }
}
