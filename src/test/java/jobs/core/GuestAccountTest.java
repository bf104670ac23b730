package jobs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.pribevan.mars.core.LoginMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import testing.GameHarness;

/** Guest account, quick re-login with the saved account, switch account. */
@RunWith(RobolectricTestRunner.class)
public class GuestAccountTest {

    /** One-click login as the game calls it; returns the plug-in's 1/1 arguments (token, session, pass key). */
    static String[] guestLogin(GameHarness game) throws Exception {
        LoginMgr.Instance().LoginByOneClickV2();
        game.awaitView("btnStartGame").performClick();
        return GameHarness.await("1", "1").split("@@@");
    }

    @Test
    public void guestAccountIsCreatedThenReusedAndLoggedOutOf() throws Exception {
        GameHarness game = new GameHarness();
        try {
            String[] first = guestLogin(game);
            LoginMgr mgr = LoginMgr.Instance();
            AccountServer.Account account = game.server.accountsByPlayerId.get(mgr.GetPlayerID());
            assertEquals(account.accountId, mgr.GetAccountID());
            assertEquals(game.server.sessions.get(first[1]).passKey, first[2]);
            assertEquals(LoginMgr.LoginState.LOGIN_SUCCESS, mgr.GetLoginState());

            // the saved account logs in again, with a new session of the same account
            mgr.LoginByHashAccountId();
            String[] again = GameHarness.await("1", "1").split("@@@");
            assertNotEquals(first[1], again[1]);
            assertEquals(account, game.server.sessions.get(again[1]).account);

            // switching account forgets the saved one and tells the game; it logs out of Facebook too, whose
            // SDK the host game initializes with its own app id
            game.startFacebookSdk();
            mgr.ClearMarsInfoForLogin();
            GameHarness.await("1", "10");
            assertFalse(mgr.HasInfoForLogin());
            assertEquals(LoginMgr.LoginState.NOT_LOGIN, mgr.GetLoginState());
        } finally {
            game.stop();
        }
    }
}
