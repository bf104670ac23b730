package jobs.media;

import static org.junit.Assert.assertEquals;

import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/**
 * FAQ and news pages of the UJ portal are asked for through the web-page token command (cmd 15 -> wire cmd 86,
 * answered by the billing area's commands); here up to the request, with the page number each one names.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalPagesTest {

    @Test
    public void faqAndNewsAskForTheirPortalPage() throws Exception {
        GameHarness game = GiftCodeTest.loggedIn();
        try {
            MarsPlatform.OpenFaqPanel();
            JSONObject faq = lastRequest(game, 86);
            assertEquals("8", faq.getString("redirectno"));
            assertEquals(com.pribevan.mars.core.LoginMgr.Instance().GetPlayerID(), faq.getString("playerid"));
            MarsPlatform.OpenNewsPanel();
            assertEquals("2", lastRequest(game, 86).getString("redirectno"));
        } finally {
            game.stop();
        }
    }

    private static JSONObject lastRequest(GameHarness game, int cmd) throws Exception {
        for (int i = 0; i < 100; i++) {
            GameHarness.idleFor(100);
            synchronized (game.server) {
                for (int j = game.server.requests.size() - 1; j >= 0; j--) {
                    JSONObject r = game.server.requests.get(j);
                    if (r.getInt("cmd") == cmd) {
                        game.server.requests.remove(j);
                        return r;
                    }
                }
            }
        }
        throw new AssertionError("no cmd " + cmd);
    }
}
