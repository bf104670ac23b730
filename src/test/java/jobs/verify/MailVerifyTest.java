/*
 * Drives the mail-verify screens as a player would: the address is typed on frame 127, sending
 * opens code frame 999, and going back sends to a second address. Typing the code into 999
 * completes the bind, which the test checks on the server's record and the platform. Both waits
 * between taps exist because the buttons accept at most one tap a second.
 */
package jobs.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import accountserver.VerifyCommands;
import app.ui.AccountDialogManager;
import testing.GameHarness;

/** The player binds an e-mail address on the mail-verify screens (frame 127, then the code frame 999),
 * after going back from 999 to 127 for another address. */
@RunWith(RobolectricTestRunner.class)
public class MailVerifyTest {
    /**
     * A shared address that MailPassTest also uses.
     */
    static final String MAIL = "player@example.com";

    @Test
    public void bindMailOnScreens() throws Exception {
        GameHarness game = new GameHarness();
        try {
            // PhoneVerifyTest.logIn logs a player in and returns the server account whose records
            // are checked later.
            AccountServer.Account a = PhoneVerifyTest.logIn(game);
            MarsPlatform.OpenMailVertifyPanel();
            ((TextInputLayout) game.awaitView("emailInputLayout")).getEditText().setText("aoi.kimura@example.org");
            game.awaitView("btnSendVerify").performClick();
            assertEquals("0", GameHarness.await("14", "3"));
            GameHarness.idleFor(1100); // one tap a second
            game.awaitView("buttonReEnterEmail").performClick(); // back on 127, a second address
            ((TextInputLayout) game.awaitView("emailInputLayout")).getEditText().setText(MAIL);
            // 1100 ms is longer than the one-second gap between taps, so the second send is
            // accepted.
            GameHarness.idleFor(1100);
            game.awaitView("btnSendVerify").performClick();
            assertEquals("0", GameHarness.await("14", "3"));
            EditText code = (EditText) game.awaitView("verify_code_input_filed");
            // The code frame targets the second address, so going back replaced the first address.
            assertEquals(MAIL, ((VerifyCodeFrameView) AccountDialogManager.getInstance().getCurrentFrame()).targetAddress);
            String sent = game.server.verify.sentCodes.get(MAIL); // "<prefix>-<six digits>"
            // The prefix the platform shows is the first four characters of the code the server
            // sent.
            assertEquals(sent.substring(0, 4), MailVerifyPlatform.Instance().GetVerifyPrefix());
            // Entering the digits is enough to submit the code; no button is clicked before the
            // 14/2 reply.
            code.setText(sent.substring(4));
            assertEquals("0", GameHarness.await("14", "2"));
            // The server's record marks the account as bound, with the second address as its
            // value.
            VerifyCommands.Record r = game.server.verify.mails.get(a.accountId);
            assertTrue(r.bound);
            assertEquals(MAIL, r.boundValue);
            assertTrue(MailVerifyPlatform.Instance().IsBind());
            GameHarness.await("1", "14"); // the screens close
        } finally {
            game.stop();
        }
    }
}
