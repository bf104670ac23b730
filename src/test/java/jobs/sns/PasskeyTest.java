package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.bridge.UjFIDO2ServiceBridge;
import com.pribevan.mars.core.LoginMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import phone.CredentialService;
import testing.GameHarness;

/**
 * Passkeys through the passkey service (ITRI user-side API) and the phone's credential service: register,
 * authenticate, delete; the passkey and the password credential logins.
 */
@RunWith(RobolectricTestRunner.class)
public class PasskeyTest {

    @Test
    public void passkeys() throws Exception {
        GameHarness game = new GameHarness();
        try {
            GameHarness.await("1", "22"); // the boot's settings
            LoginMgr.Instance().LoginByOneClickV2();
            game.awaitView("btnStartGame").performClick();
            GameHarness.await("1", "1");
            UjFIDO2ServiceBridge fido = UjFIDO2ServiceBridge.getInstance();
            String playerId = LoginMgr.Instance().GetPlayerID();
            assertTrue(fido.isDeviceSupported());
            assertFalse(fido.hasPasskeysInDevice());
            // no passkey on this device -> 25/5 ["139003", "", challenge], nothing sent
            int sent = game.server.requests.size();
            fido.StartAuthenticate("ch-1");
            assertEquals("139003@@@@@@ch-1", GameHarness.await("25", "5"));
            assertEquals(sent, game.server.requests.size());

            // the user token (cmd 138) shows no passkey on the server: treated as deleted, 25/7 ["0"]
            fido.DeleteAuthenticator();
            assertEquals("0", GameHarness.await("25", "7"));
            assertEquals(playerId, StoreLoginTest.last(game, 138).getString("playerId"));

            // the token comes, then the user-side API (not in the settings) refuses -> 25/2
            fido.StartRegistration();
            assertTrue(GameHarness.await("25", "2").startsWith("139007@@@"));
            assertEquals("1", StoreLoginTest.last(game, 138).getString("action"));

            // the settings (cmd 11 again) offer the passkey service
            game.server.passkeyService.enable();
            LoginMgr.Instance().SetServiceURL(game.server.url());
            GameHarness.await("1", "22");
            // the phone creates a passkey for the service's options, the service registers it -> 25/1
            fido.StartRegistration();
            GameHarness.await("25", "1");
            List<String> registered = game.server.sns.passkeys.get(playerId);
            assertEquals(List.of(CredentialService.passkeys.get(0).credentialId), registered);
            assertTrue(fido.hasPasskeysInDevice());
            // the phone signs the service's challenge -> 25/4 [verify-only token, the game's challenge]
            fido.StartAuthenticate("ch-2");
            String[] verified = GameHarness.await("25", "4").split("@@@");
            assertEquals("ch-2", verified[1]);
            assertEquals(playerId, game.server.sns.verifyTokens.get(verified[0]));
            // the player cancels at the phone -> 25/6 [challenge]
            CredentialService.cancelNext = true;
            fido.StartAuthenticate("ch-3");
            assertEquals("ch-3", GameHarness.await("25", "6"));

            // passkey login without a user name: the service finds the player by the passkey and verifies it, and its
            // token logs the saved account in (cmd 44) -> 1/1
            fido.LoginWithPasskeyCredential();
            GameHarness.await("1", "1");
            JSONObject login = StoreLoginTest.last(game, 44);
            assertEquals(playerId, login.getString("1"));
            assertTrue(login.has("fido2_verify_token"));
            assertEquals(List.of(playerId), List.copyOf(game.server.sns.verifyTokens.values())); // the login used it

            // the player cancels at the phone while deleting -> a delete result, 25/7 [status, ...], not 25/3
            CredentialService.cancelNext = true;
            fido.DeleteAuthenticator();
            assertTrue(GameHarness.await("25", "7").startsWith("139010@@@"));

            // the phone authenticates, cmd 139 action 4 deletes the passkey on the server -> 25/7 ["0"]
            fido.DeleteAuthenticator();
            assertEquals("0", GameHarness.await("25", "7"));
            assertEquals("4", StoreLoginTest.last(game, 139).getString("action"));
            assertTrue(registered.isEmpty());
            assertFalse(fido.hasPasskeysInDevice());

            // the password saved on the phone logs in with the player id and password (cmd 72 type 13) -> 1/1
            String password = game.server.accountsByPlayerId.get(playerId).password;
            CredentialService.passwords.add(new String[]{playerId, password});
            fido.LoginWithPasswordCredential();
            GameHarness.await("1", "1");
            assertTrue(StoreLoginTest.last(game, 72).getString("session").endsWith(",13,1,NOREGID," + playerId + "," + password));
        } finally {
            game.stop();
        }
    }
}
