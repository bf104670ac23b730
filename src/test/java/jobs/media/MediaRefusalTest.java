package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.GameHarness;

/** Refusals (no microphone permission, a bad personal slot, no or a forged DSS session key); volume. */
@RunWith(RobolectricTestRunner.class)
public class MediaRefusalTest {

    @Test
    public void refusals() throws Exception {
        GameHarness game = GiftCodeTest.loggedIn();
        try {
            // no RECORD_AUDIO: the explanation dialog, then "cancel" and "confirm" tell the game 1/15
            MarsPlatform.RecordStart_SyncLock(true);
            shadowOf(Looper.getMainLooper()).idle();
            click(DialogInterface.BUTTON_NEUTRAL);
            click(DialogInterface.BUTTON_POSITIVE);
            assertEquals("", GameHarness.await("1", "15"));

            // a personal clip needs a slot 1-5, and every upload a DSS session key
            MarsPlatform.RecordPersonalVoiceStart_SyncLock("", "", 6, false);
            assertEquals("0@@@13", GameHarness.await("1", "24"));
            DSSManager.Instance().SetSessionKey("");
            MarsPlatform.UploadPersonalImage("a", "o", "f.jpg", new byte[1]);
            assertEquals("0@@@7", GameHarness.await("1", "17"));
            DSSManager.Instance().SetSessionKey("forged");
            MarsPlatform.UploadMessageImage(new byte[1], new byte[1]);
            assertEquals("0@@@3", GameHarness.await("1", "18"));

            // the voice volume is kept within 0..15
            MarsPlatform.SetVolume(20);
            assertEquals(15, MarsPlatform.GetVolume());
            MarsPlatform.SetVolume(-3);
            assertEquals(0, MarsPlatform.GetVolume());
        } finally {
            game.stop();
        }
    }

    static void click(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
