package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.PlayGames;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.PlayGameServicePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.PrefsDictionary;
import testing.GameHarness;

/** O1 Play Games sign-in and server link, O2 saved games, O3-O6 leaderboard, events, achievements, friends (Play Games stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    @Test
    public void syncAndServices() throws Exception {
        GameHarness game = new GameHarness();
        try {
            PlayGameServicePlatform pgs = PlayGameServicePlatform.Instance();
            // Play Games is supported only when the settings' platform list offers GooglePlay (3)
            MarsDefines.getPlatformPriorityOrder().remove(Integer.valueOf(3));
            pgs.SyncPGSData();
            pgs.SaveGame("slot1", "desc", "data");
            assertEquals("1@@@Not Supported", GameHarness.await("24", "23"));
            MarsDefines.getPlatformPriorityOrder().add(3);
            // signed out: the sign-in fails (24/1 code 2) and calls are refused as not authenticated
            pgs.SyncPGSData();
            assertTrue(GameHarness.await("24", "1").startsWith("2@@@"));
            pgs.SaveGame("slot1", "desc", "data");
            assertEquals("2@@@Not Authenticated", GameHarness.await("24", "23"));

            // O1: a guest plays, then signs in to Play Games; the server auth code goes to the server (cmd 110),
            // which links the PGS player to the account
            LoginMgr.Instance().LoginByOneClickV2();
            game.awaitView("btnStartGame").performClick();
            GameHarness.await("1", "1");
            String playerId = LoginMgr.Instance().GetPlayerID();
            PlayGames.signInForTest("pgs-player", "auth-1");
            game.server.sns.addPlayGamesCode("auth-1", "pgs-1");
            pgs.SyncPGSData();
            assertEquals("0", GameHarness.await("24", "1"));
            assertEquals("auth-1", StoreLoginTest.last(game, 125).getString("PGSToken"));
            assertEquals(playerId, game.server.sns.playGamesLinks.get("pgs-1").playerId);
            assertEquals("pgs-1", PrefsDictionary.getInstance().getString("PGS_UID", ""));
            assertTrue(pgs.IsAuthenticated());

            // the player leaves the account (B16); a sync then adopts the account linked to the PGS player
            FacebookLoginTest.facebookUser(game.game, null, null); // the Facebook SDK's start-up, which log-out needs
            LoginMgr.Instance().ClearMarsInfoForLogin();
            assertEquals("", LoginMgr.Instance().GetPlayerID());
            PlayGames.signInForTest("pgs-player", "auth-2");
            game.server.sns.addPlayGamesCode("auth-2", "pgs-1");
            pgs.SyncPGSData();
            assertEquals("0", GameHarness.await("24", "1"));
            assertEquals(playerId, LoginMgr.Instance().GetPlayerID());

            // O2: a save holds the data (not the description), loads back and is deleted
            pgs.SaveGame("slot1", "my description", "the data");
            assertEquals("0@@@Success@@@slot1", GameHarness.await("24", "23"));
            pgs.LoadGame("slot1");
            assertEquals("0@@@Success@@@slot1@@@the data", GameHarness.await("24", "24"));
            pgs.DeleteSave("slot1");
            assertTrue(GameHarness.await("24", "25").startsWith("0@@@Success"));
            pgs.LoadGame("slot1");
            assertTrue(GameHarness.await("24", "24").startsWith("2"));

            pgs.ShowSavedGamesUI(true, false);
            android.content.Intent ui = org.robolectric.Shadows.shadowOf(game.game).getNextStartedActivity();
            assertEquals("ShowSavedGames true false", ui.getStringExtra("do") + " " + ui.getBooleanExtra("canAdd", false)
                    + " " + ui.getBooleanExtra("canDelete", true));

            // O3, O4, O5, O6
            pgs.SubmitEvent("kills", 2);
            pgs.SubmitEvent("kills", 3);
            GameHarness.await("24", "41");
            pgs.LoadEvents();
            assertTrue(GameHarness.await("24", "42").contains("\"eventId\":\"kills\",\"eventName\":\"kills\",\"eventValue\":5"));
            pgs.SubmitLeaderboardSource("board", 120);
            assertTrue(GameHarness.await("24", "31").startsWith("0@@@Success"));
            pgs.AchievementsLock("ach");
            assertEquals("0@@@Success@@@ach", GameHarness.await("24", "12"));
            pgs.LoadFriends();
            assertEquals("0@@@Success@@@[]", GameHarness.await("24", "51"));
        } finally {
            PlayGames.signOutForTest();
            game.stop();
        }
    }
}
