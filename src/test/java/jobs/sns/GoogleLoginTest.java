package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import phone.CredentialService;
import testing.GameHarness;

/** Google login through the phone's Google accounts (the credential service): one account per Google user. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    @Test
    public void eachGoogleUserHasOwnAccount() throws Exception {
        GameHarness game = new GameHarness();
        try {
            // the phone's only account: picked at once; its ID token is for the game's server client id, with a nonce
            CredentialService.googleAccounts.add(new CredentialService.GoogleAccount("ann@example.com", "Lee, Ann", "Ann Lee"));
            GooglePlatform.LoginByGoogle();
            assertEquals("0@@@ann@example.com", GameHarness.await("2", "12"));
            GameHarness.await("1", "1");
            String first = LoginMgr.Instance().GetPlayerID();
            String[] cred = StoreLoginTest.last(game, 72).getString("session").split(",3,1,NOREGID,")[1].split(",", -1);
            assertEquals("Ann Lee", cred[2]); // the comma in the given name adds a field
            assertEquals("ann@example.com", cred[5]);
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(cred[4].split("\\.")[1]), StandardCharsets.UTF_8));
            assertEquals(UjTools.GetStringResource("server_client_id"), claims.getString("aud"));
            assertTrue(claims.getString("nonce").length() > 0);
            assertTrue(GooglePlatform.IsBindGoogle());

            // a second Google user whose given name starts the same, picked in the chooser: a second account
            CredentialService.googleAccounts.add(new CredentialService.GoogleAccount("ann.park@example.com", "Lee, Ana", "Ana Lee"));
            CredentialService.pick = "ann.park@example.com";
            GooglePlatform.LoginByGoogle();
            assertEquals("0@@@ann.park@example.com", GameHarness.await("2", "12"));
            GameHarness.await("1", "1");
            String second = LoginMgr.Instance().GetPlayerID();
            assertNotEquals(first, second);

            // the player closes the chooser: 2/13 ["1", reason], no request
            int sent = game.server.requests.size();
            CredentialService.cancelNext = true;
            GooglePlatform.LoginByGoogle();
            assertTrue(GameHarness.await("2", "13").startsWith("1@@@"));
            assertEquals(sent, game.server.requests.size());

            // the first user again: the first account
            CredentialService.pick = "ann@example.com";
            GooglePlatform.LoginByGoogle();
            GameHarness.await("1", "1");
            assertEquals(first, LoginMgr.Instance().GetPlayerID());
        } finally {
            game.stop();
        }
    }
}
