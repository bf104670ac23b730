package jobs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import testing.GameHarness;

/** Nickname (cmd 101); session errors (reply 56/19, 56/17) and the re-login message the game gets. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void nicknameReachesTheServerAndSessionErrorsAskTheGameToLogInAgain() throws Exception {
        GameHarness game = new GameHarness();
        try {
            LoginMgr mgr = LoginMgr.Instance();
            // not logged in: a command that needs a session does not leave the device
            mgr.SetNickname("", "Nobody");
            GameHarness.idleFor(500);
            for (JSONObject r : game.server.requests) assertNotEquals(101, r.getInt("cmd"));

            GuestAccountTest.guestLogin(game);
            AccountServer.Account account = game.server.accountsByPlayerId.get(mgr.GetPlayerID());
            mgr.SetNickname(mgr.GetAccountID(), "Hero");
            GameHarness.awaitTrue("the nickname Hero", () -> "Hero".equals(account.nickname));
            assertEquals("Hero", account.nickname);
            // RequestSetNickname(false) marks the nickname as not wanted; the check sends it only once it is asked for
            mgr.RequestSetNickname(false);
            mgr.CheckRequestSetNickname(mgr.GetAccountID(), "Neo");
            GameHarness.idleFor(1000);
            assertEquals("Hero", account.nickname);
            mgr.RequestSetNickname(true);
            mgr.CheckRequestSetNickname(mgr.GetAccountID(), "Neo");
            GameHarness.awaitTrue("the nickname Neo", () -> "Neo".equals(account.nickname));
            assertEquals("Neo", account.nickname);

            // the pass key no longer matches the session: 56/19, state DIRTY
            mgr.SetPassKey("stale");
            mgr.SetNickname(mgr.GetAccountID(), "Other");
            assertEquals("19", GameHarness.await("1", "23"));
            assertEquals(LoginMgr.LoginState.DIRTY, mgr.GetLoginState());
            assertFalse(mgr.CheckLoginState());
            assertEquals("19", GameHarness.await("1", "23"));
            assertEquals("Neo", account.nickname);

            // after a new login the account logs in elsewhere: the old session is gone, 56/17, state DUPLICATE
            mgr.LoginByHashAccountId();
            GameHarness.await("1", "1");
            game.server.sessions.values().removeIf(s -> s.account == account);
            mgr.SetNickname(mgr.GetAccountID(), "Other");
            assertEquals("17", GameHarness.await("1", "23"));
            assertFalse(mgr.CheckLoginState());
            assertEquals("17", GameHarness.await("1", "23"));
            assertTrue(mgr.HasInfoForLogin());
        } finally {
            game.stop();
        }
    }
}
