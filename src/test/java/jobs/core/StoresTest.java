package jobs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.PlayerDataStore;
import app.data.PrefsDictionary;
import config.LogConfig;
import testing.GameHarness;

/** The stores the jobs rest on: typed reads of values written under another type, and the per-player split. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void valuesReadUnderAnotherTypeAndPlayersKeptApart() throws Exception {
        GameHarness game = new GameHarness();
        try {
            PrefsDictionary prefs = PrefsDictionary.getInstance();
            prefs.putString("n", " 12 ");
            assertEquals(12, prefs.getInt("n", -1));
            assertEquals(12L, prefs.getLong("n", -1));
            prefs.putInt("i", 7);
            assertEquals("7", prefs.getString("i", ""));
            prefs.putString("b", "true");
            assertTrue(prefs.getBoolean("b", false));
            prefs.putString("x", "abc");
            assertEquals(-1, prefs.getInt("x", -1));
            assertFalse(prefs.getBoolean("x", false));

            // switching account writes "" over the int switch flags: they read back as the default
            LoginMgr mgr = LoginMgr.Instance();
            mgr.SetSwitchFlags(LogConfig.SwitchController ^ 4);
            assertEquals(LogConfig.SwitchController ^ 4, mgr.GetSwitchFlags());
            mgr.ClearOldMarsInfo();
            assertEquals(LogConfig.SwitchController, mgr.GetSwitchFlags());

            // removeAll takes back exactly the keys written through the dictionary
            game.game.getSharedPreferences(game.game.getPackageName() + "_preferences", 0).edit().putString("other", "kept").commit();
            prefs.removeAll();
            assertFalse(prefs.contains("n"));
            assertEquals("kept", prefs.getString("other", ""));

            // per-player values: one player's reset flag and agreement time are not another's
            mgr.SetPlayerID("1001");
            mgr.SetWaitingToReset(true);
            PlayerDataStore.forPlayer("1001").setUserRuleUpdateTime(55);
            mgr.SetPlayerID("1002");
            assertFalse(mgr.IsWaitingToReset());
            assertEquals(-1, PlayerDataStore.forPlayer("1002").getUserRuleTime(-1));
            mgr.SetPlayerID("1001");
            assertTrue(mgr.IsWaitingToReset());
            PlayerDataStore.forPlayer("1001").reset();
            assertFalse(mgr.IsWaitingToReset());
            assertEquals(-1, PlayerDataStore.forPlayer("1001").getUserRuleTime(-1));
        } finally {
            game.stop();
        }
    }
}
