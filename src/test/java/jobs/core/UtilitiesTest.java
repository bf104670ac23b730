/*
 * Checks that the SDK language comes from the device locale at start and that a language the game
 * sets is read back. It also checks that this language is sent as language_code in the settings
 * request that setting the service URL triggers, and that text copied through UjTools reaches the
 * system clipboard.
 */
package jobs.core;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.GameHarness;

/** Utilities for the game: the SDK language (and the settings request that carries it), the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void sdkLanguageIsKeptAndSentWithTheSettingsRequestAndTextIsCopied() throws Exception {
        // a Korean device ("ko-KR") starts in Korean (23) until the game sets a language
        Locale.setDefault(Locale.KOREA);
        // Built after the default locale is changed, so start-up reads Korea as the device locale.
        GameHarness game = new GameHarness();
        try {
            assertEquals(23, UjTools.GetSDKLanguage());
            UjTools.SetSDKLanguage(8);
            assertEquals(8, UjTools.GetSDKLanguage());
            GameHarness.await("1", "22"); // the boot's
            // Taken only after the boot's settings reply has arrived, so this index points at the
            // request that SetServiceURL causes.
            int before = game.server.requests.size();
            LoginMgr.Instance().SetServiceURL(game.server.url());
            GameHarness.await("1", "22");
            JSONObject settings = game.server.requests.get(before);
            assertEquals(11, settings.getInt("cmd"));
            assertEquals(8, settings.getInt("language_code"));

            UjTools.CopyToClipboard("id", "100123", "");
            ClipboardManager clipboard = (ClipboardManager) game.game.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copy is awaited rather than read at once before checking its text.
            GameHarness.awaitTrue("the copied text", clipboard::hasPrimaryClip);
            assertEquals("100123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            game.stop();
        }
    }
}
