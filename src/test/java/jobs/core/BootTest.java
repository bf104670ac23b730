package jobs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.unity.UnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.data.ConfigData;
import app.prefs.PrefsStore;
import testing.GameHarness;

/** Boot: the settings reply is applied; an HTTP error fails init. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void settingsReplyIsAppliedAndAnHttpErrorFailsInit() throws Exception {
        GameHarness game = new GameHarness();
        try {
            // the stand-in lists UJOneClick, GooglePlay, Facebook: guest and Google rank high, in the server's order
            assertEquals(Arrays.asList(9, 3, 1), MarsDefines.getPlatformPriorityOrder());
            assertTrue(MarsDefines.getEnabledPlatforms().contains(9)); // menu ChangeAccount
            assertEquals("Facebook", PrefsStore.getInstance().getPlatform().getString("c"));
            assertTrue(ConfigData.getInstance().getDssUploadUrl().startsWith(game.server.url().replace("/mars", "/dss/")));
            assertEquals("1", LoginMgr.Instance().GetGameID());

            // the game starts the plug-in again on a URL where the server has no command endpoint
            new UnityPlugin(game.game, game.server.url().replace("/mars", "/gone"));
            assertEquals("404", GameHarness.await("1", "32"));
            // and with no server answering at all
            game.stop();
            new UnityPlugin(game.game, game.server.url());
            assertEquals("-100", GameHarness.await("1", "32"));
        } finally {
            game.stop();
        }
    }
}
