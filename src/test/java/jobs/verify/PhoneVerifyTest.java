/*
 * Drives the phone-verify screens as a player would, and supplies the login and dialog helpers
 * that PhoneLockTest and PhonePassTest call. The test logs in with one click, opens the panel, and
 * checks every offered area against PhonePrefixTable. It then picks Taiwan and sends a code. It
 * closes the screens with the code still pending and reopens them. Finally it enters a wrong code
 * and then the right one, and checks the server's record and the device's bind state.
 */
package jobs.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import accountserver.AccountServer;
import accountserver.VerifyCommands;
import app.ui.AccountDialogManager;
import region.PhonePrefixTable;
import testing.GameHarness;

/** The player binds a phone number on the phone-verify screens (frame 123, then the code frame 999). */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyTest {
    /**
     * This is the full form the server keys sentCodes by; the screen test instead picks Taiwan and
     * types only the national part, "912345678".
     */
    static final String PHONE = "+886912345678";

    static AccountServer.Account logIn(GameHarness game) throws Exception {
        LoginMgr.Instance().LoginByOneClickV2();
        game.awaitView("btnStartGame").performClick();
        // The login reply's arguments are joined with "@@@", and the second one is the session id
        // that keys server.sessions.
        String session = GameHarness.await("1", "1").split("@@@")[1];
        GameHarness.await("1", "14");
        // Without this refresh the platform would not yet hold the server's bind state, tries and
        // lock for the tests that follow.
        TelephoneVerifyPlatform.Instance().RequestTelephoneVerifyStatus(); // the state kept by the server
        GameHarness.await("7", "1");
        return game.server.sessions.get(session).account;
    }

    /** The message of the latest dialog, once a new one shows. */
    static String awaitDialogText() throws InterruptedException {
        // The dialog showing before the wait is remembered so that an older dialog is never taken
        // as the new one; the check compares identity.
        Dialog before = ShadowDialog.getLatestDialog();
        GameHarness.awaitTrue("a new dialog", () -> ShadowDialog.getLatestDialog() != before);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void bindPhoneOnScreens() throws Exception {
        GameHarness game = new GameHarness();
        try {
            AccountServer.Account a = logIn(game);
            MarsPlatform.OpenTelephoneVertifyPanel();
            AutoCompleteTextView area = (AutoCompleteTextView) ((TextInputLayout) game.awaitView("areaInputLayout")).getEditText();
            for (int i = 0; i < area.getAdapter().getCount(); i++) { // each area offered has number rules
                // The greedy pattern drops everything through the last "(" and any ")", so an item
                // such as "Taiwan (+886)" leaves "+886".
                String code = area.getAdapter().getItem(i).toString().replaceAll(".*\\(|\\)", "");
                boolean known = false;
                for (Object prefixes : PhonePrefixTable.regionPrefixes.values())
                    for (Object prefix : (List<?>) prefixes) known |= prefix.toString().startsWith(code);
                assertTrue(code, known);
            }
            area.setText("Taiwan");
            // Typing only filters the list; the looper has to run before the drop-down holds the
            // filtered entries, and again before a selection.
            GameHarness.idleFor(300);
            area.showDropDown();
            GameHarness.idleFor(300);
            area.setListSelection(0);
            // The completion is what writes the selected entry into the field, as a tap would.
            area.performCompletion();
            ((TextInputLayout) game.awaitView("phoneInputLayout")).getEditText().setText("912345678");
            game.awaitView("btnPhoneVerfiySend").performClick();
            assertEquals("0@@@", GameHarness.await("7", "4"));
            // The dialog closes as it does from the exit button, and the code on the server stays
            // pending.
            AccountDialogManager.getInstance().postMessage(0, null); // closed (the exit button's message), the code pending
            GameHarness.await("1", "14");
            // Because a code is pending, the panel opens on the code frame instead of the number
            // frame.
            MarsPlatform.OpenTelephoneVertifyPanel(); // reopens on the code frame 999 alone
            EditText code = (EditText) game.awaitView("verify_code_input_filed");
            String sent = game.server.verify.sentCodes.get(PHONE);
            // The check starts from the text alone, with no button; the wrong code gets reply 6.
            code.setText(MailPassTest.wrong(sent));
            assertEquals("6", GameHarness.await("7", "2"));
            code.setText(sent);
            assertEquals("0", GameHarness.await("7", "2"));
            VerifyCommands.Record r = game.server.verify.phones.get(a.accountId);
            // Only the wrong code adds to tries.
            assertEquals(1, r.tries); // the wrong code was checked once
            assertTrue(r.bound);
            assertEquals(PHONE, r.boundValue);
            assertTrue(TelephoneVerifyPlatform.Instance().IsBind());
            GameHarness.await("1", "14"); // the screens close
            // The mail status reply comes after any phone check still in the queue, so once it
            // arrives a second check of the right code would already have answered.
            MailVerifyPlatform.Instance().RequestMailVerifyStatus(); // answered after any check still queued
            GameHarness.await("14", "1");
            // A 7/5 message would mean a further check had run.
            assertFalse(UnityPlayer.messages.toString().contains("|7###5###")); // the right code was checked once
        } finally {
            game.stop();
        }
    }
}
