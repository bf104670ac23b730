package jobs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.pribevan.mars.bridge.MarsLogReporterBirdge;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import accountserver.AccountServer;
import accountserver.CoreCommands;
import testing.GameHarness;

/**
 * The game's own protocols through the plug-in (1/9), the game's web API, log and crash reporting to the
 * server (cmd 30).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void gameProtocolsCarryTheirCommandIdAndLogsAndCrashesAreReported() throws Exception {
        GameHarness game = new GameHarness();
        try {
            GuestAccountTest.guestLogin(game);
            String playerId = LoginMgr.Instance().GetPlayerID();

            // through the API agent and the Mars agent, the game's command id reaches the server
            MarsPlatform.AdditionalApiProtocol(CoreCommands.GAME_SAVE, new String[]{"gold", "10"});
            JSONObject saved = new JSONObject(GameHarness.await("1", "9"));
            assertEquals(CoreCommands.GAME_SAVE + 1, saved.getInt("reply"));
            assertEquals(2, saved.getInt("count"));
            MarsPlatform.AdditionalMarsProtocol(CoreCommands.GAME_LOAD, new String[0]);
            JSONObject loaded = new JSONObject(GameHarness.await("1", "9"));
            assertEquals("gold,10,", loaded.getString("data"));
            // the game agent is the game's own server, which the game registers; here the stand-in plays it
            NetworkAgentMgr.getInstance().registerAgent(NetworkDefine.AgentID.GameAgent, game.server.url());
            MarsPlatform.AdditionalGameProtocol(CoreCommands.GAME_SAVE, new String[]{"gems"});
            assertEquals(1, new JSONObject(GameHarness.await("1", "9")).getInt("count"));
            // the login session's access token goes once to the game server, which learns the player from it
            LoginMgr.SendSessionToGameServer();
            GameHarness.awaitTrue("the game server's login", () -> !game.server.core.gameLogins.isEmpty());
            assertEquals(Arrays.asList(LoginMgr.Instance().GetPlayerID()), game.server.core.gameLogins);
            assertEquals("", LoginMgr.Instance().GetAccessToken());
            // the web API answers the player's nickname and bindings as the server keeps them
            AccountServer.Account account = game.server.accountsByPlayerId.get(playerId);
            account.nickname = "Aki";
            account.bindings.put("_GO_", "aki@example.com");
            LoginMgr.Instance().GetNickname(playerId);
            LoginMgr.Instance().GetIsBind(playerId);
            GameHarness.awaitTrue("the nickname and the bindings", () -> LoginMgr.Instance().GetIsBindResult != null
                    && UjTools.GetStringResource("LoadingNicknameFinish").equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Aki", LoginMgr.Nickname);
            assertEquals(UjTools.GetStringResource("LoadingNicknameFinish"), ShadowToast.getTextOfLatestToast());
            assertEquals("1", LoginMgr.Instance().GetIsBindResult);
            assertEquals("_GO_", LoginMgr.Instance().GetIsBindPlatform);

            // with log reporting on, errors at the threshold go to the server, warnings below it don't
            MarsLogReporterBirdge.getInstance().setLogReportEnabled(true);
            MarsLogReporterBirdge.getInstance().setLogReportThreshold(Log.ERROR);
            UjLog.LogWarn("minor thing");
            UjLog.LogErr("broken thing");
            GameHarness.awaitTrue("the error's report", () -> reported(game, "broken thing"));
            MarsLogReporterBirdge.getInstance().setLogReportEnabled(false);
            UjLog.LogErr("later thing");
            GameHarness.idleFor(1000);
            // a crash of one of the game's threads is reported too (crash reporting is on by default)
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom in game");
            });
            crashing.start();
            crashing.join();
            GameHarness.awaitTrue("the crash's report", () -> reported(game, "boom in game"));
            String logs = game.server.core.logs.toString();
            assertTrue(logs, logs.contains("\"type\":" + Log.ASSERT) && logs.contains("boom in game"));
            assertTrue(logs, logs.contains("\"log\":\"broken thing\"") && logs.contains(playerId));
            assertFalse(logs.contains("minor thing"));
            assertFalse(logs.contains("later thing"));
        } finally {
            game.stop();
        }
    }

    /** Whether a log report the server got contains the text. */
    private static boolean reported(GameHarness game, String text) {
        synchronized (game.server) {
            return game.server.core.logs.toString().contains(text);
        }
    }
}
