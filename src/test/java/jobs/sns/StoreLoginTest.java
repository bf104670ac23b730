/*
 * Logs in through the DMM App Store and through Erolabs, binds an Erolabs id to the DMM account,
 * and checks the DMM bridge when no extension handles it. Each platform refuses calls before its
 * init, then talks to the harness's account server; the test reads the requests the server
 * recorded and the accounts in its sessions. The Erolabs bind has to come after the DMM login,
 * because it attaches the id to whichever account is logged in, and the later Erolabs login is
 * expected to find that same account. The helper last is shared with the other sns tests.
 */
package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.DMM.UJDMMInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.external.DmmAppStorePlatform;
import com.pribevan.mars.platform.external.ErolabsPlatform;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;
import testing.GameHarness;

/** DMM App Store login, Erolabs login and bind, DMM login handed to the msdk-dmm extension. */
@RunWith(RobolectricTestRunner.class)
public class StoreLoginTest {

    /**
     * Scans the recorded requests from newest to oldest and returns the first whose cmd matches;
     * optInt gives 0 when cmd is missing. For requests with cmds [72, 7, 72], last(game, 72)
     * returns the third one, and with no match it fails with an AssertionError.
     */
    static JSONObject last(GameHarness game, int cmd) {
        for (int i = game.server.requests.size() - 1; i >= 0; i--)
            if (game.server.requests.get(i).optInt("cmd") == cmd) return game.server.requests.get(i);
        throw new AssertionError("no cmd " + cmd);
    }

    @Test
    public void dmmAndErolabs() throws Exception {
        GameHarness game = new GameHarness();
        try {
            // refused before the store is initialised, then the DMM user id logs in (cmd 8 type 26)
            DmmAppStorePlatform dmm = DmmAppStorePlatform.Instance();
            // Before InitDmmGameStore the login returns 67001 instead of 0, and no login reply is
            // awaited.
            assertEquals(67001, dmm.LoginByDmmAppStore("dmm-1"));
            assertEquals(0, dmm.InitDmmGameStore("app", false));
            assertEquals(0, dmm.LoginByDmmAppStore("dmm-1"));
            // The 1/1 reply is split on @@@, and element 1 is the session key used to look the
            // account up on the server.
            String[] login = GameHarness.await("1", "1").split("@@@");
            assertTrue(last(game, 72).getString("session").endsWith(",26,1,NOREGID,dmm-1"));
            AccountServer.Account dmmAccount = game.server.sessions.get(login[1]).account;
            // The server stores a binding under a key built from the login type, "_26_" for this
            // one.
            assertEquals("dmm-1", dmmAccount.bindings.get("_26_"));

            // Erolabs likewise refuses before InitErolabs (105/1); bind (105/5) binds the id to the logged-in
            // account with bind mode 2 (cmd 7 -> 1/4), and a later Erolabs login (105/4, cmd 8 type 29) finds that account
            ErolabsPlatform ero = ErolabsPlatform.Instance();
            // Binding before InitErolabs is refused with the same code as the DMM login.
            assertEquals(67001, ero.BindByErolabs("ero-1"));
            assertEquals(0, ero.InitErolabs());
            assertEquals("0", GameHarness.await("105", "1"));
            assertEquals(0, ero.BindByErolabs("ero-1"));
            assertEquals("0", GameHarness.await("105", "5"));
            // The 1/4 reply carries the account's player id and the type, so the bind went to the
            // DMM account.
            assertEquals(dmmAccount.playerId + "@@@29", GameHarness.await("1", "4"));
            // The bind request's data ends with type, mode and id.
            assertTrue(last(game, 36).getString("data").endsWith(",29,2,ero-1"));
            assertEquals("ero-1", dmmAccount.bindings.get("_29_"));
            assertEquals(0, ero.LoginByErolabs("ero-1"));
            assertEquals("0", GameHarness.await("105", "4"));
            login = GameHarness.await("1", "1").split("@@@");
            assertTrue(last(game, 72).getString("session").endsWith(",29,1,NOREGID,ero-1"));
            // The same Account object is expected, so the Erolabs login reached the bound account
            // and not a new one.
            assertEquals(dmmAccount, game.server.sessions.get(login[1]).account);
            assertEquals(dmmAccount.playerId, LoginMgr.Instance().GetPlayerID());

            // without the msdk-dmm extension nothing is forwarded and the token counts as expired
            UJDMMInterface bridge = UJDMMInterface.Instance();
            assertTrue(bridge.DMMIsAccessTokenExpired());
            assertFalse(bridge.DMMIsAbleUpdateToken());
            List<String> calls = new ArrayList<>();
            // UICallback is static; this one records each call in order, with its arguments joined
            // by commas.
            UJDMMInterface.UICallback = new UJDMMInterface.UIAction() {
                public void doLogin(String[] p) { calls.add("login " + String.join(",", p)); }
                public void doLogout(String[] p) { calls.add("logout"); }
                public void doUpdateToken(String[] p) { calls.add("update " + String.join(",", p)); }
            };
            bridge.DMMLogin(new String[]{"a", "b"});
            bridge.DMMUpdateToken(new String[]{"t"});
            bridge.DMMLogout(new String[0]);
            // The calls keep their order, and the logout's empty array adds no arguments.
            assertEquals("[login a,b, update t, logout]", calls.toString());
        } finally {
            // UICallback is reset because it is static and would otherwise remain set for later
            // tests.
            UJDMMInterface.UICallback = null;
            game.stop();
        }
    }
}
