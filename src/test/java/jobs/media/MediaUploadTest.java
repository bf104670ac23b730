package jobs.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import testing.GameHarness;

/** Voice record/upload/download/play and chat/personal image upload, through the DSS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {

    @Test
    public void imagesAndVoice() throws Exception {
        GameHarness game = GiftCodeTest.loggedIn();
        try {
            // the chat image goes up big and small; the game gets both keys, the server holds both files
            byte[] big = {1, 2, 3, 4, 5}, small = {6, 7};
            MarsPlatform.UploadMessageImage(big, small);
            String[] keys = GameHarness.await("1", "18").split("@@@");
            assertEquals("1", keys[0]);
            assertArrayEquals(big, game.server.files.get(keys[1]));
            assertArrayEquals(small, game.server.files.get(keys[2]));
            MarsPlatform.UploadMessageImage(new byte[307201], small); // over 300 KB
            assertEquals("0@@@10", GameHarness.await("1", "18"));

            // a personal image is stored under its album and owner
            MarsPlatform.UploadRecentImage("owner7", "face.jpg", big);
            assertEquals("1@@@RecentImage/owner7/face.jpg", GameHarness.await("1", "17"));
            assertArrayEquals(big, game.server.files.get("RecentImage/owner7/face.jpg"));

            // a chat clip (the test writes the recorded file, as there is no microphone) is uploaded on stop
            shadowOf(game.game.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            MarsPlatform.RecordStart_SyncLock(true);
            shadowOf(Looper.getMainLooper()).idle();
            File clip = new File(VoiceRecorder.Instance().currentVoicePath);
            byte[] voice = "m4a voice".getBytes();
            Files.write(clip.toPath(), voice);
            MarsPlatform.RecordStop_SyncLock();
            String[] up = GameHarness.await("1", "11").split("@@@");
            assertEquals("1", up[0]);
            assertArrayEquals(voice, game.server.files.get(up[1]));

            // with no local copy the clip is downloaded, then played to its end
            DSSManager.Instance().ClearDownloadFile(up[1]);
            File local = new File(game.game.getExternalFilesDir("DSS"), clip.getName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            MarsPlatform.SetEnableMultiVoicePlayer(true);
            MarsPlatform.DownloadAndPlayFile(up[1]);
            GameHarness.awaitTrue("the clip's playing", () -> MarsPlatform.IsPlayingFile(up[1]));
            assertArrayEquals(voice, Files.readAllBytes(local.toPath()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(up[1], GameHarness.await("1", "12"));

            // a personal clip for slot 3 is kept by the server as that slot's voice
            MarsPlatform.RecordPersonalVoiceStart_SyncLock("", "", 3, true);
            shadowOf(Looper.getMainLooper()).idle();
            Files.write(new File(VoiceRecorder.Instance().currentVoicePath).toPath(), voice);
            MarsPlatform.RecordStop_SyncLock();
            String[] personal = GameHarness.await("1", "24").split("@@@");
            assertEquals("1", personal[0]);
            assertEquals(personal[1], game.server.personalVoices.get(com.pribevan.mars.core.LoginMgr.Instance().GetPlayerID()).get(3));
        } finally {
            game.stop();
        }
    }
}
