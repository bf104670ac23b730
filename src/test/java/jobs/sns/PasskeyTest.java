package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.bridge.UjFIDO2ServiceBridge;
import com.pribevan.mars.core.LoginMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/** N1-N3 passkeys up to where the ITRI user-side service and the device's credential service take over. */
@RunWith(RobolectricTestRunner.class)
public class PasskeyTest {

    @Test
    public void passkeys() throws Exception {
        GameHarness game = new GameHarness();
        try {
            LoginMgr.Instance().LoginByOneClickV2();
            game.awaitView("btnStartGame").performClick();
            GameHarness.await("1", "1");
            UjFIDO2ServiceBridge fido = UjFIDO2ServiceBridge.getInstance();
            String playerId = LoginMgr.Instance().GetPlayerID();
            assertTrue(fido.isDeviceSupported());
            assertFalse(fido.hasPasskeysInDevice());
            // N2: no passkey on this device -> 25/5 ["139003", "", challenge], nothing sent
            int sent = game.server.requests.size();
            fido.StartAuthenticate("ch-1");
            assertEquals("139003@@@@@@ch-1", GameHarness.await("25", "5"));
            assertEquals(sent, game.server.requests.size());

            // N3: the user token (cmd 124) shows no passkey on the server: treated as deleted, 25/7 ["0"]
            fido.DeleteAuthenticator();
            assertEquals("0", GameHarness.await("25", "7"));
            assertEquals(playerId, StoreLoginTest.last(game, 138).getString("playerId"));

            // N1: the token comes, then the user-side API (not configured: FIDO2 off) refuses -> 25/2
            fido.StartRegistration();
            assertTrue(GameHarness.await("25", "2").startsWith("139007@@@"));
            assertEquals("1", StoreLoginTest.last(game, 138).getString("action"));
        } finally {
            game.stop();
        }
    }
}
