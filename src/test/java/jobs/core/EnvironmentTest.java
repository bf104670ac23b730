/*
 * Checks that GetEnvironment reads "prod" for the harness's service URL and "dev" once the URL
 * carries a ?test query. It also checks that, with system data switched on, a system setting that
 * was just stored reads back as an empty string.
 */
package jobs.core;

import static org.junit.Assert.assertEquals;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/** Environment and system settings. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    @Test
    public void environmentFollowsTheServiceUrlAndSystemSettingsAreRefusedUnderScopedStorage() throws Exception {
        GameHarness game = new GameHarness();
        try {
            assertEquals("prod", MarsPlatform.GetEnvironment());
            LoginMgr.Instance().SetServiceURL(game.server.url() + "?test");
            assertEquals("dev", MarsPlatform.GetEnvironment());

            MarsPlatform.UseSystemData(true);
            MarsPlatform.SetValue_SystemSetting("SYS_PID", "123");
            // The "123" stored just before is not returned.
            assertEquals("", MarsPlatform.GetValue_SystemSetting("SYS_PID"));
        } finally {
            game.stop();
        }
    }
}
