/*
 * Verifies a MoJoy mail address on frame 128 and then on the code frame, with replies on channel
 * 16 where the mail-verify screens use 14. A wrong code answers 6 and empties the input. Sending
 * again while the frame is open changes the shown prefix. The right code then binds the address in
 * the server's MoJoy records, and a later status request reports it as bound.
 */
package jobs.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.bridge.BridgeController;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import testing.GameHarness;

/** The player verifies a MoJoy e-mail address on frame 128 and the code frame 999. */
@RunWith(RobolectricTestRunner.class)
public class MoJoyVerifyTest {
    /**
     * A different address from the mail-verify tests, so its sent codes are kept apart from
     * theirs.
     */
    static final String MAIL = "mojoy.player@example.com";

    @Test
    public void bindMoJoyMailOnScreens() throws Exception {
        GameHarness game = new GameHarness();
        try {
            AccountServer.Account a = PhoneVerifyTest.logIn(game);
            // Opens frame 128 through the bridge's MoJoy instance rather than a MarsPlatform panel
            // call.
            BridgeController.MoJoyMailVerifyInstance().SwitchToView();
            ((TextInputLayout) game.awaitView("emailInputLayout")).getEditText().setText(MAIL);
            game.awaitView("btnSendVerify").performClick();
            assertEquals("0", GameHarness.await("16", "3"));
            String code = game.server.verify.sentCodes.get(MAIL).substring(4);
            EditText input = (EditText) game.awaitView("verify_code_input_filed");
            // wrong always gives a code other than the real one, so this reply must be 6.
            input.setText(MailPassTest.wrong(code));
            assertEquals("6", GameHarness.await("16", "2"));
            assertEquals("", input.getText().toString()); // cleared for the next try
            // a code sent again: the frame shows the new code's prefix
            MoJoyPlatform.Instance().RequestSendVerifyCode(MAIL);
            assertEquals("0", GameHarness.await("16", "3"));
            String again = game.server.verify.sentCodes.get(MAIL);
            VerifyCodeTextView prefix = (VerifyCodeTextView) game.awaitView("emailVerifyCodePrefixTextView");
            // The prefix view updates asynchronously, so the test polls until it shows the new
            // code's first four characters.
            GameHarness.awaitTrue("the new prefix", () -> again.substring(0, 4).equals(prefix.getTextToString()));
            code = again.substring(4);
            input.setText(code);
            assertEquals("0", GameHarness.await("16", "2"));
            // The bind is recorded in mojoyMails, apart from the mail records used by the other
            // verify tests.
            assertEquals(MAIL, game.server.verify.mojoyMails.get(a.accountId).boundValue);
            assertTrue(MoJoyPlatform.Instance().IsBind());
            GameHarness.await("1", "14"); // the screens close
            MoJoyPlatform.Instance().RequestMailVerifyStatus();
            GameHarness.await("16", "1"); // the one sent on binding
            // This second 16/1 reply answers the status request, and its field 0 of "1" means
            // bound.
            assertEquals("1", GameHarness.await("16", "1").split("@@@")[0]);
            assertEquals(MAIL, MoJoyPlatform.Instance().GetBindMail());
        } finally {
            game.stop();
        }
    }
}
