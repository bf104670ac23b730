/*
 * Drives the four mobile-mail panels in sequence: create, log in, change the password and
 * forgotten password, then a login under a Turkish locale. refused is the shared check: it fills
 * one or two fields, presses the button and asserts that the named layout shows an error while the
 * server's request count stays the same, so each bad input is stopped on the device. After create,
 * change and forgot, the prompt's positive button leads to the login panel; a successful login
 * sends 9/1 then 1/1 and closes the dialog. The default locale is saved first and put back in
 * finally.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.platform.MobileMailPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import app.ui.AccountDialogManager;
import testing.GameHarness;

/**
 * The mobile-mail panels: create (frame 101), log in (102), change the password (105), forgotten password (103); the
 * prompt after each success but the login leads to 102, and a login closes the panels.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileMailPanelsTest {

    @Test
    public void createLogInModifyAndForgetOnThePanels() throws Exception {
        Locale locale = Locale.getDefault();
        Player p = new Player();
        try {
            MobileMailPlatform.OpenCreatePanel();
            // An address without a domain is refused before anything is sent.
            refused(p, "sendButton", "inputFieldLayoutMail", "inputFieldMail", "player@", "inputFieldPassword", "secret12");
            p.type("inputFieldMail", "Player@Example.com");
            p.click("sendButton");
            assertEquals("CreateAccount@@@1", GameHarness.await("9", "1"));
            // The account is stored under the lower-cased address.
            assertTrue(p.game.server.mail.accounts.containsKey("player@example.com"));
            p.dialogButton(Dialog.BUTTON_POSITIVE);
            p.game.awaitView("loginButton");
            // A three-letter password is refused, the error showing on the password layout.
            refused(p, "loginButton", "inputFieldLayoutPassword", "inputFieldMail", "player@example.com", "inputFieldPassword", "abc");
            p.type("inputFieldPassword", "secret12");
            p.click("loginButton");
            assertEquals("Login@@@1", GameHarness.await("9", "1"));
            String session = GameHarness.await("1", "1").split("@@@")[1];
            assertEquals(p.game.server.mail.accounts.get("player@example.com").gameAccount,
                    p.game.server.sessions.get(session).account.bindings.get("_UJ_MM_"));
            // A successful login closes the panels.
            assertFalse(AccountDialogManager.getInstance().getDialog().isShowing());

            MobileMailPlatform.OpenModifyPanel();
            p.type("inputFieldMail", "player@example.com");
            // A three-letter new password is refused before sending.
            refused(p, "sendButton", "inputFieldLayoutNewPassword", "inputFieldPassword", "secret12", "inputFieldNewPassword", "new");
            p.type("inputFieldNewPassword", "newpass12");
            p.click("sendButton");
            assertEquals("ModifyPassword@@@1", GameHarness.await("9", "1"));
            p.dialogButton(Dialog.BUTTON_POSITIVE);
            p.game.awaitView("loginButton");
            // After a password change the login panel comes prefilled with the address.
            assertEquals("player@example.com", ((EditText) p.game.awaitView("inputFieldMail")).getText().toString());
            p.type("inputFieldPassword", "newpass12");
            p.click("loginButton");
            assertEquals("Login@@@1", GameHarness.await("9", "1"));
            GameHarness.await("1", "1");

            MobileMailPlatform.OpenForgotPanel();
            // The forgot panel has one field, so the second pair is null and refused skips it.
            refused(p, "sendButton", "inputFieldLayoutMail", "inputFieldMail", "player.example.com", null, null);
            p.type("inputFieldMail", "player@example.com");
            p.click("sendButton");
            assertEquals("ForgotPassword@@@1", GameHarness.await("9", "1"));
            p.dialogButton(Dialog.BUTTON_POSITIVE);
            p.game.awaitView("loginButton");

            // on a Turkish device an address typed with a capital I still finds its account
            MobileMailPlatform.CreateEmailAccount("mia@example.com", "secret12");
            assertEquals("CreateAccount@@@1", GameHarness.await("9", "1"));
            Locale.setDefault(new Locale("tr", "TR"));
            p.type("inputFieldMail", "MIA@example.com");
            p.type("inputFieldPassword", "secret12");
            p.click("loginButton");
            assertEquals("Login@@@1", GameHarness.await("9", "1"));
        } finally {
            // The locale is process-wide, so it is restored even when an assert fails.
            Locale.setDefault(locale);
            p.stop();
        }
    }

    /** Types the two values, presses the button: the field layout shows an error and nothing is sent. */
    private static void refused(Player p, String button, String errorLayout, String field1, String value1,
            String field2, String value2) throws Exception {
        p.type(field1, value1);
        // A null second field means a one-field panel.
        if (field2 != null) p.type(field2, value2);
        // The count is taken before the click so that any request sent would raise it.
        int sent = p.game.server.requests.size();
        p.click(button);
        assertNotNull(((TextInputLayout) p.game.awaitView(errorLayout)).getError());
        assertEquals(sent, p.game.server.requests.size());
    }
}
