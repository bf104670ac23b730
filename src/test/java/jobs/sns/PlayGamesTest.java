package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayersClient;
import com.pribevan.mars.GooglePlay.PGSActivity;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.PlayGameServicePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.data.PrefsDictionary;
import testing.GameHarness;

/** Play Games sign-in and server link, saved games, leaderboard, events, achievements, friends (Play Games stand-in). */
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

            // a guest plays, then signs in to Play Games; the server auth code goes to the server (cmd 110),
            // which links the PGS player to the account
            LoginMgr.Instance().LoginByOneClickV2();
            game.awaitView("btnStartGame").performClick();
            GameHarness.await("1", "1");
            String playerId = LoginMgr.Instance().GetPlayerID();
            PlayGames.playerId = "pgs-player"; // the player's Play Games account on the device, whom sign-in signs in
            PlayGames.serverAuthCode = "auth-1";
            game.server.sns.addPlayGamesCode("auth-1", "pgs-1");
            pgs.SyncPGSData();
            assertEquals("0", GameHarness.await("24", "1"));
            assertEquals("auth-1", StoreLoginTest.last(game, 125).getString("PGSToken"));
            assertEquals(playerId, game.server.sns.playGamesLinks.get("pgs-1").playerId);
            assertEquals("pgs-1", PrefsDictionary.getInstance().getString("PGS_UID", ""));
            assertTrue(pgs.IsAuthenticated());

            // the player leaves the account; a sync then adopts the account linked to the PGS player
            FacebookLoginTest.facebookUser(game.game, null, null); // the Facebook SDK's start-up, which log-out needs
            LoginMgr.Instance().ClearMarsInfoForLogin();
            assertEquals("", LoginMgr.Instance().GetPlayerID());
            PlayGames.signInForTest("pgs-player", "auth-2");
            game.server.sns.addPlayGamesCode("auth-2", "pgs-1");
            pgs.SyncPGSData();
            assertEquals("0", GameHarness.await("24", "1"));
            assertEquals(playerId, LoginMgr.Instance().GetPlayerID());

            // a save holds the data (not the description), loads back and is deleted
            pgs.SaveGame("slot1", "my description", "the data");
            assertEquals("0@@@Success@@@slot1", GameHarness.await("24", "23"));
            pgs.LoadGame("slot1");
            assertEquals("0@@@Success@@@slot1@@@the data", GameHarness.await("24", "24"));
            pgs.DeleteSave("slot1");
            assertTrue(GameHarness.await("24", "25").startsWith("0@@@Success"));
            pgs.LoadGame("slot1");
            assertTrue(GameHarness.await("24", "24").startsWith("2"));

            pgs.ShowSavedGamesUI(true, false);
            Intent ui = Shadows.shadowOf(game.game).getNextStartedActivity();
            assertEquals("ShowSavedGames true false", ui.getStringExtra("do") + " " + ui.getBooleanExtra("canAdd", false)
                    + " " + ui.getBooleanExtra("canDelete", true));

            pgs.SubmitEvent("kills", 2);
            pgs.SubmitEvent("kills", 3);
            GameHarness.await("24", "41");
            pgs.LoadEvents();
            assertTrue(GameHarness.await("24", "42").contains("\"eventId\":\"kills\",\"eventName\":\"kills\",\"eventValue\":5"));
            pgs.SubmitLeaderboardSource("board", 120);
            assertTrue(GameHarness.await("24", "31").startsWith("0@@@Success"));
            assertEquals(Long.valueOf(120), LeaderboardsClient.scores.get("board").get("pgs-player"));

            // the game's achievements as the Play Console defines them; an unlock and an increment are listed after
            AchievementsClient.defined.put("ach", new AchievementsClient.Definition("First win", 0));
            AchievementsClient.defined.put("wins", new AchievementsClient.Definition("Ten wins", 10));
            pgs.AchievementsLock("ach");
            assertEquals("0@@@Success@@@ach", GameHarness.await("24", "12"));
            pgs.AchievementsIncrement("wins", 3);
            assertEquals("0@@@Success@@@wins", GameHarness.await("24", "13"));
            pgs.GetAchievements();
            assertEquals("0@@@Success@@@[{\"id\":\"ach\",\"name\":\"First win\",\"state\":0,\"type\":0,\"steps\":\"\","
                    + "\"totalSteps\":\"\"},{\"id\":\"wins\",\"name\":\"Ten wins\",\"state\":1,\"type\":1,\"steps\":3,"
                    + "\"totalSteps\":10}]", GameHarness.await("24", "11"));
            pgs.AchievementsLock("none");
            assertTrue(GameHarness.await("24", "12").startsWith("11@@@"));

            // friends: Play asks the player's consent first (PGSActivity); cancelled, then given
            PlayersClient.friends.put("friend-1", "Ann");
            pgs.LoadFriends();
            Intent ask = Shadows.shadowOf(game.game).getNextStartedActivity();
            PGSActivity request = Robolectric.buildActivity(PGSActivity.class, ask).setup().get();
            Shadows.shadowOf(request).callOnActivityResult(PGSActivity.RC_FRIEND, Activity.RESULT_CANCELED, null);
            assertEquals("56@@@Player Cancel", GameHarness.await("24", "51"));
            PlayersClient.consented = true; // the player agrees on Play's request
            request = Robolectric.buildActivity(PGSActivity.class, ask).setup().get();
            Shadows.shadowOf(request).callOnActivityResult(PGSActivity.RC_FRIEND, Activity.RESULT_OK, null);
            assertEquals("0@@@@@@[{\"playerId\":\"friend-1\",\"playerName\":\"Ann\",\"iconUri\":\"\",\"hiResUri\":\"\","
                    + "\"friendStatus\":4}]", GameHarness.await("24", "51"));
        } finally {
            PlayGames.signOutForTest();
            game.stop();
        }
    }
}
