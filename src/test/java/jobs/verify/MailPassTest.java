/*
 * Binds a mail address through MailVerifyPlatform's API and then re-verifies it with a pass code,
 * reading the codes the harness server recorded as sent. Each request first returns a status at
 * once, and the server's answer then arrives on a 14/x channel: 14/3 for sends, 14/2 for the bind
 * code, 14/4 for the pass code and 14/1 for status. The pass steps depend on the bind, since
 * RequestMailPass returns 7 while nothing is bound.
 */
package jobs.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.bridge.BridgeController;
import com.pribevan.mars.platform.MailVerifyPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import accountserver.VerifyCommands;
import testing.GameHarness;

/** The game binds a mail address through the API (with the mail-verify rules), then has it re-verified with a pass code. */
@RunWith(RobolectricTestRunner.class)
public class MailPassTest {
    /**
     * The same address as MailVerifyTest, so sentCodes is keyed the same way.
     */
    static final String MAIL = MailVerifyTest.MAIL;

    /**
     * Returns a six-digit code that differs from the given one: "123456" gives "000000", and a
     * code ending in 000000 gives "000001".
     */
    static String wrong(String code) {
        return code.endsWith("000000") ? "000001" : "000000";
    }

    @Test
    public void bindThenPassCheck() throws Exception {
        GameHarness game = new GameHarness();
        try {
            AccountServer.Account a = PhoneVerifyTest.logIn(game);
            MailVerifyPlatform mv = MailVerifyPlatform.Instance();
            // An address with no @ returns 2 at once, and no reply is awaited for it.
            assertEquals(2, mv.RequestSendVerifyCode("player.example.com"));
            assertEquals(7, mv.RequestMailPass()); // nothing bound yet
            // computeIfAbsent creates the server's record for the account, so the lock can be set
            // before any code has been sent.
            VerifyCommands.Record r = game.server.verify.mails.computeIfAbsent(a.accountId, k -> new VerifyCommands.Record());
            r.dailyLock = true; // the server locked mail binding for today
            mv.RequestSendVerifyCode(MAIL);
            // With the lock set, the send answers 4 and the platform then reports the daily lock.
            assertEquals("4", GameHarness.await("14", "3"));
            assertTrue(mv.GetDailyLockStatus());
            r.dailyLock = false;
            // Asking for the status refreshes the lock state after the server clears it.
            mv.RequestMailVerifyStatus();
            GameHarness.await("14", "1");
            assertTrue(!mv.GetLockStatus());

            mv.RequestSendVerifyCode(MAIL);
            assertEquals("0", GameHarness.await("14", "3"));
            // The first four characters of the sent code are its prefix; the remaining digits are
            // what the player enters.
            String code = game.server.verify.sentCodes.get(MAIL).substring(4);
            mv.RequestVerify(wrong(code));
            assertEquals("6", GameHarness.await("14", "2"));
            // A correct code returns 0 at once and answers 0 on 14/2, while a wrong one answers 6.
            assertEquals(0, mv.RequestVerify(code));
            assertEquals("0", GameHarness.await("14", "2"));
            assertEquals("1", GameHarness.await("14", "1").split("@@@")[0]); // bound

            assertEquals(0, BridgeController.MailVerifyInstance().RequestMailPass());
            assertEquals("0", GameHarness.await("14", "3"));
            assertEquals(6, mv.RequestMailPass()); // the pass code sent is still valid
            code = game.server.verify.sentCodes.get(MAIL).substring(4);
            mv.RequestMailPassVerify(wrong(code));
            assertEquals("6", GameHarness.await("14", "4"));
            assertEquals(0, mv.RequestMailPassVerify(code));
            assertEquals("0", GameHarness.await("14", "4"));
            mv.RequestMailVerifyStatus();
            String[] status = GameHarness.await("14", "1").split("@@@");
            assertEquals("1", status[0]);
            // After the pass check, status field 7 holds a positive number.
            assertTrue(Long.parseLong(status[7]) > 0);
            assertEquals(8, mv.RequestMailPass()); // within the pass period

            mv.TestServerMailContent(); // debug: the mail the server sent last, in a dialog
            String mail = PhoneVerifyTest.awaitDialogText();
            // The dialog's text contains the full sent code, prefix included.
            assertTrue(mail, mail.contains("Your verification code is " + game.server.verify.sentCodes.get(MAIL)));
        } finally {
            game.stop();
        }
    }
}
