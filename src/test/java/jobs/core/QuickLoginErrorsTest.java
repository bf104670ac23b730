package jobs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.core.LoginMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;
import testing.GameHarness;

/** Quick re-login refused: account awaiting deletion (56/38 -> 1/36), password changed on another device (56/32 -> 1/6). */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginErrorsTest {

    @Test
    public void anAccountAwaitingDeletionAndAPasswordChangedElsewhereAreReported() throws Exception {
        GameHarness game = new GameHarness();
        try {
            GuestAccountTest.guestLogin(game);
            LoginMgr mgr = LoginMgr.Instance();
            AccountServer.Account account = game.server.accountsByPlayerId.get(mgr.GetPlayerID());

            account.reset = true; // deletion asked for, still within the regret period
            account.regretDeadline = System.currentTimeMillis() + 3600_000;
            mgr.LoginByHashAccountId();
            assertEquals("38", GameHarness.await("1", "2")); // every service error comes first as 1/2
            GameHarness.await("1", "36");
            assertTrue(mgr.IsWaitingToReset());
            assertTrue(mgr.GetRestoreAccountTimestamp() > 3500);

            account.reset = false;
            account.pwdVersion++; // the password was changed on another device
            mgr.LoginByHashAccountId();
            assertEquals("32", GameHarness.await("1", "2"));
            // with the SDK's login UI the player confirms, the saved login is dropped (Facebook too: the host
            // game initializes its SDK) and the game is told
            game.startFacebookSdk();
            GameHarness.awaitTrue("the password-changed dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing()) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            GameHarness.await("1", "6");
            assertFalse(mgr.HasInfoForLogin());
        } finally {
            game.stop();
        }
    }
}
