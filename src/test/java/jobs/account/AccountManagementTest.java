package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import app.ui.AccountDialogManager;
import testing.GameHarness;

/** User center (111), account management (121), change the quick-account password (119, cmd 70). */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {

    @Test
    public void changePasswordFromUserCenter() throws Exception {
        Player p = Player.loggedIn();
        try {
            AccountServer.Account a = p.account();
            MarsPlatform.OpenUserCenterPanel();
            assertEquals(a.playerId, ((TextView) p.game.awaitView("textAccountID")).getText().toString());
            p.click("accountIdCopyButton");
            ClipboardManager clipboard = (ClipboardManager) p.game.game.getSystemService(Context.CLIPBOARD_SERVICE);
            GameHarness.awaitTrue("the copied player id", clipboard::hasPrimaryClip);
            assertEquals(a.playerId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            p.tapRow(1); // account profile
            p.tapRow(8); // change password: a management item from the server's settings
            assertEquals(119, AccountDialogManager.getInstance().getCurrentFrameId());

            int sent = p.game.server.requests.size();
            p.type("inputFieldPassword", "newpass1");
            p.type("inputFieldConfirmPassword", "newpass2");
            p.click("sendButton");
            assertNotNull(((TextInputLayout) p.game.awaitView("inputFieldLayoutConfirmPassword")).getError());
            assertEquals(sent, p.game.server.requests.size());
            p.type("inputFieldConfirmPassword", "newpass1");
            p.click("sendButton");
            assertEquals("0@@@newpass1", GameHarness.await("1", "5"));
            assertEquals("newpass1", a.password);
            assertEquals(String.valueOf(a.pwdVersion), LoginMgr.Instance().GetPasswordVersion());
            // a success reply without the new password or its version still reaches the game
            p.game.server.commands.add(0, (server, cmd, req) -> cmd == 70 ? AccountServer.ok(71) : null);
            MarsPlatform.ModifyMarsPassword("newpass3", "newpass3");
            assertEquals("0@@@", GameHarness.await("1", "5"));
            p.game.server.commands.remove(0);

            // the server's password rules reach the game as 1/2 [status]
            MarsPlatform.ModifyMarsPassword("short", "short");
            assertEquals("71001", GameHarness.await("1", "2"));

            // changed on another device: the next login here is refused; once the player confirms, the saved
            // login is cleared, the id + password login opens and the game gets 1/6
            a.pwdVersion++;
            LoginMgr.Instance().LoginByHashAccountId();
            assertEquals("32", GameHarness.await("1", "2"));
            p.dialogButton(Dialog.BUTTON_POSITIVE);
            GameHarness.await("1", "6");
            assertFalse(LoginMgr.Instance().HasInfoForLogin());
            assertNotNull(p.game.awaitView("inputFieldAccount"));
        } finally {
            p.stop();
        }
    }
}
