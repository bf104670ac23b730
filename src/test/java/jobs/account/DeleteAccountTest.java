/*
 * Drives account deletion and restoration against the account server. Deleting from the user
 * center needs the exact player id typed in, marks the account reset and clears the login session.
 * A login then reports status 38 and 1/36; restoring from the dialog clears reset and the next
 * login opens a session on the same account. Once regretDeadline lies in the past, a login reports
 * 38 and 1/28 instead and the plug-in records the account as deleted.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevan.mars.bridge.BridgeController;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import testing.GameHarness;

/** Delete (reset) the account (cmd 126, delete dialog), restore it in its waiting time (cmd 134), deleted after it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    @Test
    public void deleteThenRestoreAccount() throws Exception {
        Player p = Player.loggedIn();
        try {
            AccountServer.Account a = p.account();
            LoginMgr.Instance().RequestRestoreAccount(); // nothing to restore yet
            // With nothing deleted, the restore request is answered on 1/34 with 42001.
            assertEquals("42001", GameHarness.await("1", "34"));

            MarsPlatform.OpenUserCenterPanel();
            p.tapRow(1);
            p.tapRow(13); // delete account: the player must type the own player id
            View delete = p.dialogView("custom_delete_acc_button");
            ((EditText) p.dialogView("custom_delete_acc_playerid_input")).setText(a.playerId + "1");
            assertFalse(delete.isEnabled());
            ((EditText) p.dialogView("custom_delete_acc_playerid_input")).setText(a.playerId);
            assertTrue(delete.isEnabled());
            delete.performClick();
            // Deleting asks for confirmation in a further alert dialog.
            p.dialogButton(Dialog.BUTTON_POSITIVE);
            assertEquals("", GameHarness.await("1", "29"));
            assertTrue(a.reset);
            assertEquals("", LoginMgr.Instance().GetLoginSession());

            // logging in again finds the account waiting to be deleted
            LoginMgr.Instance().LoginByHashAccountId();
            assertEquals("38", GameHarness.await("1", "2"));
            assertEquals("", GameHarness.await("1", "36"));

            BridgeController.DeleteAccountInstance().ShowRestoreAccountDialog();
            TextView time = (TextView) p.dialogView("custom_restore_acc_time");
            // The time text is filled in after the dialog shows, so the test polls until it is
            // non-empty.
            GameHarness.awaitTrue("the restore dialog's time", () -> time.length() > 0);
            assertEquals("6 days", time.getText().toString());
            p.dialogView("custom_restore_acc_restore_button").performClick();
            assertEquals("", GameHarness.await("1", "33"));
            assertFalse(a.reset);
            LoginMgr.Instance().LoginByHashAccountId();
            // Field 1 of the 1/1 reply is the session, which the server maps back to the same
            // account.
            assertEquals(a, p.game.server.sessions.get(GameHarness.await("1", "1").split("@@@")[1]).account);

            // deleted again, and the waiting time runs out: the next login finds the account deleted
            LoginMgr.Instance().RequestResetAccount();
            GameHarness.await("1", "29");
            // Moving the deadline a second into the past ends the waiting time at once.
            a.regretDeadline = System.currentTimeMillis() - 1000;
            LoginMgr.Instance().LoginByHashAccountId();
            assertEquals("38", GameHarness.await("1", "2"));
            // The second message is now 1/28 rather than 1/36.
            assertEquals("", GameHarness.await("1", "28"));
            assertTrue(LoginMgr.Instance().GetAccountIsDelete());
        } finally {
            p.stop();
        }
    }
}
