/*
 * Drives the game's photo-picking bridge through four outcomes in order on one harness: a gallery
 * pick, a gallery cancel, a camera request with no camera app, and a cancelled chooser dialog.
 * Each case asks the bridge for a photo, then startPicker builds the picker activity from the
 * intent the game started. Results are fed in through Robolectric's shadow, and GameHarness.await
 * returns the game's reply as @@@-separated fields. The camera permission and camera feature set
 * in later steps stay in force for the steps after them.
 */
package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pribevan.mars.bridge.BridgeController;
import com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import testing.GameHarness;

/** Picking a photo from the gallery (the test plays the picker) and from a camera-less device. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {

    @Test
    public void galleryPickCancelAndNoCamera() throws Exception {
        GameHarness game = new GameHarness();
        try {
            // the gallery returns a picture: the game gets it as JPEG base64 with its size
            File png = new File(game.game.getCacheDir(), "pick.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // A 40x30 PNG; the reply must carry these dimensions back, and a JPEG payload, so
                // the image is re-encoded on the way to the game.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BridgeController.SelectPhotoInstance().SelectPhotoFromGallery(80);
            SelectPhotoFromGalleryOrCameraActivity picker = startPicker(game);
            Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
            // Delivers RESULT_OK with the file's URI as the chosen image.
            shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            // The fields are base64 image, width and height.
            String[] photo = GameHarness.await("15", "1").split("@@@");
            assertTrue(photo[0].startsWith("/9j/")); // JPEG
            assertEquals("40", photo[1]);
            assertEquals("30", photo[2]);

            // the user backs out of the gallery
            BridgeController.SelectPhotoInstance().SelectPhotoFromGallery(80);
            picker = startPicker(game);
            // A cancelled result has no data intent; the expected reply is an empty image with
            // width and height 0.
            shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertEquals("@@@0@@@0", GameHarness.await("15", "3"));

            // with camera permission but no camera app, the game gets error "1"
            shadowOf(game.game.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
            BridgeController.SelectPhotoInstance().SelectPhotoFromCamera(80);
            // No result is fed to the picker here, so the error comes from starting it alone.
            startPicker(game);
            assertEquals("1", GameHarness.await("15", "2"));

            // on a device with a camera, the user backs out of the gallery-or-camera chooser
            shadowOf(game.game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
            BridgeController.SelectPhotoInstance().SelectPhoto(80);
            // Runs posted work so the chooser dialog exists before getLatestDialog is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().cancel();
            assertEquals("@@@0@@@0", GameHarness.await("15", "3"));
        } finally {
            game.stop();
        }
    }

    /**
     * Runs the main looper so the game's startActivity call is recorded, takes that intent and
     * builds the picker with it through its full setup. getNextStartedActivity removes the intent
     * it returns, so each call needs a fresh bridge request before it.
     */
    private static SelectPhotoFromGalleryOrCameraActivity startPicker(GameHarness game) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game.game).getNextStartedActivity();
        return Robolectric.buildActivity(SelectPhotoFromGalleryOrCameraActivity.class, intent).setup().get();
    }
}
