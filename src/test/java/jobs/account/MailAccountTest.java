/*
 * Creates a mobile-mail account and logs in with it through MobileMailPlatform, reading successes
 * from 9/1 and failures from 9/2. Addresses match regardless of case: a second create that differs
 * only in case is refused, and a login typed in other case succeeds. The login then opens a game
 * session whose account carries the mail account's game account under _UJ_MM_.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MobileMailPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/** Create a mobile-mail account (cmd 80) and log in with it (cmd 82, then the SNS login of type 19). */
@RunWith(RobolectricTestRunner.class)
public class MailAccountTest {

    @Test
    public void createAndLogInWithMailAccount() throws Exception {
        Player p = new Player();
        try {
            MobileMailPlatform.CreateEmailAccount("Player@Example.com", "secret12");
            assertEquals("CreateAccount@@@1", GameHarness.await("9", "1"));
            // Same address in lower case: refused with -13 rather than creating a second account.
            MobileMailPlatform.CreateEmailAccount("player@example.com", "other123");
            assertTrue(GameHarness.await("9", "2").startsWith("CreateAccount@@@-13@@@"));

            // A wrong password is refused with -9.
            MobileMailPlatform.LoginEmailAccount("player@example.com", "wrong123");
            assertTrue(GameHarness.await("9", "2").startsWith("Login@@@-9@@@"));
            MobileMailPlatform.LoginEmailAccount("PLAYER@example.com", "secret12");
            assertEquals("Login@@@1", GameHarness.await("9", "1"));
            // A mail login also produces a regular 1/1 login; its field 1 is the session.
            String session = GameHarness.await("1", "1").split("@@@")[1];

            // The server keeps the address lower-cased, which is why this lookup finds the
            // mixed-case address created above.
            String gameAccount = p.game.server.mail.accounts.get("player@example.com").gameAccount;
            assertEquals(gameAccount, p.game.server.sessions.get(session).account.bindings.get("_UJ_MM_"));
            assertEquals("player@example.com", MobileMailPlatform.GetMobileMailAccount());
            assertTrue(MobileMailPlatform.IsBindEmail());
            assertEquals(LoginMgr.Instance().GetPlayerID(), p.game.server.sessions.get(session).account.playerId);
        } finally {
            p.stop();
        }
    }
}
