/*
 * Runs orders through three stores other than Google Play against the same server. OneStore goes
 * through UJOneStoreInterface, whose callbacks a reflection proxy writes into a shared list that
 * next() reads. The DMM App Store and Erolabs go through their platform singletons, and their
 * results come back as plug-in messages. For each store the test orders product 1001, which the
 * server sells, and 9999, which it does not, and expects 67003 for the unknown one.
 */
package jobs.billing;

import static org.junit.Assert.assertEquals;
import static testing.GameHarness.await;
import static testing.GameHarness.awaitTrue;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.platform.external.DmmAppStorePlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.GameHarness;

/** Orders of the OneStore, DMM App Store and Erolabs stores with the server. */
@RunWith(RobolectricTestRunner.class)
public class OtherStoresTest {

    /** What OneStore's native callback was told, as "event [data...]". */
    static final List<String> oneStore = new ArrayList<>();

    /**
     * The list is static and never cleared, so a callback left unread would be returned by a later
     * call; entries are taken oldest first.
     */
    static String next() throws InterruptedException {
        awaitTrue("a OneStore callback", () -> !oneStore.isEmpty());
        return oneStore.remove(0);
    }

    @Test
    public void ordersOfOtherStores() throws Exception {
        GameHarness game = BillingGame.start();
        try {
            // Each call on the callback becomes one entry: the method name, then its first
            // argument printed as an Object array, e.g. "doOneStoreEventCreateOrderFailed [67003,
            // 9999]".
            UJOneStoreInterface.Callback = (UJOneStoreInterface.MessageProcess) java.lang.reflect.Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{UJOneStoreInterface.MessageProcess.class},
                    (proxy, method, args) -> oneStore.add(method.getName() + " " + Arrays.toString((Object[]) args[0])));
            UJOneStoreInterface store = UJOneStoreInterface.Instance();
            store.RequestAllProductID();
            assertEquals("doOneStoreEventRequestAllProductIDSucceeded [gem.100]", next());
            store.RequestCreateOrder("9999", "", "", "", "{}");
            assertEquals("doOneStoreEventCreateOrderFailed [67003, 9999]", next());
            store.RequestCreateOrder("1001", "s1", "c1", "Hero", "{}");
            String created = next();
            // From "...Succeeded [gem.100, X]" this takes the text after the first ", " up to the
            // closing bracket, which gives X.
            String order = created.substring(created.indexOf(", ") + 2, created.length() - 1);
            assertEquals("doOneStoreEventCreateOrderSucceeded [gem.100, " + order + "]", created);
            store.RequestVerifyOrder(order, "{\"productId\":\"gem.100\",\"purchaseToken\":\"one-1\"}");
            assertEquals("doOneStoreEventVerifyOrderSucceeded [1]", next());
            // The same order and token, verified a second time, is refused with 67018.
            store.RequestVerifyOrder(order, "{\"productId\":\"gem.100\",\"purchaseToken\":\"one-1\"}");
            assertEquals("doOneStoreEventVerifyOrderFailed [67018]", next());
            store.RequestUJOrderList("s1", "c1", "Hero");
            assertEquals("doOneStoreEventRequestUJOrderListSucceeded [1]", next());

            DmmAppStorePlatform dmm = DmmAppStorePlatform.Instance();
            // Before InitDmmGameStore and InitDmmBilling, the order is refused with 67001, both as
            // the return value and on 26/2.
            assertEquals(67001, dmm.CreateUJOrder("pay-1", "1001", 1, 120, "dmm-session"));
            assertEquals("67001", GameHarness.await("26", "2"));
            dmm.InitDmmGameStore("dmm-app", false);
            dmm.InitDmmBilling("s1", "c1", "Hero");
            assertEquals(0, dmm.CreateUJOrder("pay-1", "1001", 1, 120, "dmm-session"));
            String dmmOrder = GameHarness.await("26", "2");
            // A created order is reported as "0@@@" followed by an order id that starts with UJ.
            org.junit.Assert.assertTrue(dmmOrder, dmmOrder.startsWith("0@@@UJ"));
            assertEquals(0, dmm.CreateUJOrder("pay-2", "9999", 1, 120, "dmm-session"));
            assertEquals("67003", GameHarness.await("26", "2"));

            ErolabsPlatform erolabs = ErolabsPlatform.Instance();
            // Erolabs answers initialisation on 105/12 and the purchase of 1001 on 105/3. An
            // unknown item is reported on 105/2 instead.
            erolabs.InitErolabsBilling("erolabs-token", "s1", "c1", "", "", "");
            assertEquals("0", await("105", "12"));
            erolabs.DoPurchase("1001", "iap", "info", "1.99", "USD");
            assertEquals("2", await("105", "3"));
            erolabs.DoPurchase("9999", "iap", "info", "1.99", "USD");
            assertEquals("67003", await("105", "2"));
        } finally {
            game.stop();
        }
    }
}
