/*
 * Sends a photo through the system share sheet and opens the game's fan pages, checking each step
 * through Robolectric shadows and the harness's reply channels. The PNG bytes go to
 * SocialMediaPlatform, which starts PlatformProxyActivity; the proxy starts the chooser itself,
 * and the chooser's result is what makes the game answer on 19/1. The links loaded into
 * SocialMedia then decide what OpenFanPagePanel does: a single link starts its page directly,
 * while two links open the list frame.
 */
package jobs.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.SocialMedia.SocialMedia;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PlatformProxyActivity;
import com.pribevan.mars.platform.SocialMediaPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import testing.GameHarness;

/** Sharing a photo through the chooser, opening the game's fan pages. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    @Test
    public void shareAndFanPages() throws Exception {
        GameHarness game = new GameHarness();
        try {
            // the photo bytes go to the proxy activity, which offers them to the apps; the share ends in 19/1
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 4x4 bitmap compressed to PNG gives a small but real image byte array for the
            // share.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            SocialMediaPlatform.Instance().SharePhotoToChooser(png.toByteArray());
            // The proxy is started asynchronously, so the test polls until an intent is queued;
            // taking it earlier would give null.
            GameHarness.awaitTrue("the proxy activity", () -> shadowOf(game.game).peekNextStartedActivity() != null);
            Intent proxyIntent = shadowOf(game.game).getNextStartedActivity();
            assertEquals(PlatformProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
            // Creating the proxy with its intent is what starts the chooser, so the chooser is
            // read from the proxy's shadow and not from the game activity.
            PlatformProxyActivity proxy = Robolectric.buildActivity(PlatformProxyActivity.class, proxyIntent).setup().get();
            Intent chooser = shadowOf(proxy).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", send.getType());
            // The stream Uri names a file, so the bytes are written to to-share.png before they
            // are offered.
            assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("to-share.png"));
            // Feeding RESULT_OK back to the proxy ends the share, and only then does the 19/1
            // reply arrive.
            shadowOf(proxy).receiveResult(chooser, Activity.RESULT_OK, null);
            assertEquals("None", GameHarness.await("19", "1"));

            // one fan page opens in its app; several open the fan page list (frame 124)
            SocialMedia.getInstance().loadLinks(new JSONObject()
                    .put("a", new JSONObject().put("Name", "Facebook").put("ID", "123").put("URL", "https://fb.example/p")));
            MarsPlatform.OpenFanPagePanel();
            assertEquals("fb://page/123", shadowOf(game.game).getNextStartedActivity().getDataString());
            // No Twitter entry is loaded yet, so this returns false and starts nothing.
            assertFalse(SocialMediaPlatform.OpenTwitterFanPage());
            SocialMedia.getInstance().loadLinks(new JSONObject()
                    .put("a", new JSONObject().put("Name", "Facebook").put("ID", "123").put("URL", "https://fb.example/p"))
                    .put("b", new JSONObject().put("Name", "Twitter").put("ID", "").put("URL", "https://tw.example/g")));
            MarsPlatform.OpenFanPagePanel();
            // Both entries give two rows in list_menu, one for each link.
            RecyclerView list = (RecyclerView) game.awaitView("list_menu");
            assertEquals(2, list.getAdapter().getItemCount());
            // The Twitter entry has an empty ID, so its page opens at the URL from the links.
            assertTrue(SocialMediaPlatform.OpenTwitterFanPage());
            assertEquals("https://tw.example/g", shadowOf(game.game).getNextStartedActivity().getDataString());
        } finally {
            // Stopping in finally shuts the harness down even when an assertion fails.
            game.stop();
        }
    }
}
