package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;
import app.ui.AccountDialogManager;
import testing.GameHarness;

/** The SDK login screen (frame 109) and the player-id + password login (frame 114). */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void openLoginScreenAndLogInWithPlayerId() throws Exception {
        Player p = Player.loggedIn();
        try {
            AccountServer.Account a = p.account();
            // the login screen, through the frame manager
            MarsPlatform.OpenLoginAccountPanel();
            assertNotNull(p.game.awaitView("mainSignInButton"));
            assertEquals(109, AccountDialogManager.getInstance().getCurrentFrameId());
            p.tapRow(9); // guest, with a saved login: first clear it
            p.dialogButton(Dialog.BUTTON_POSITIVE);
            assertEquals("", GameHarness.await("1", "10"));
            assertFalse(LoginMgr.Instance().HasInfoForLogin());
            ShadowDialog.getLatestDialog().cancel(); // backing out of the guest choice
            p.tapRow(9); // leaves the list usable
            p.dialogButton(Dialog.BUTTON_NEUTRAL); // then new account or account-ID login

            // a malformed id is refused on the screen, a wrong password by the server
            p.type("inputFieldAccount", "12ab");
            p.type("inputFieldPassword", a.password);
            int sent = p.game.server.requests.size();
            p.click("loginButton");
            assertNotNull(((TextInputLayout) p.game.awaitView("inputFieldLayoutAccount")).getError());
            assertEquals(sent, p.game.server.requests.size());
            p.type("inputFieldAccount", a.playerId);
            p.type("inputFieldPassword", a.password + "x");
            p.click("loginButton");
            assertEquals("41004@@@2", GameHarness.await("1", "2"));

            p.type("inputFieldPassword", a.password);
            p.click("loginButton");
            String[] login = GameHarness.await("1", "1").split("@@@");
            assertEquals(a, p.game.server.sessions.get(login[1]).account);
            assertEquals(a.playerId, LoginMgr.Instance().GetPlayerID());
        } finally {
            p.stop();
        }
    }
}
