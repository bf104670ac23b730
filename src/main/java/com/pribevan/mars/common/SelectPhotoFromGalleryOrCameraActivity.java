/*
 * Lets the caller get one photo, either taken with the camera or picked from the gallery, and
 * returns it to SelectPhoto as JPEG bytes with its width and height. onCreate reads the intent's
 * "type" extra. The camera path checks or requests the camera permission and writes the shot to a
 * temp file whose path is kept in photoPath, while the gallery path starts a picker.
 * onActivityResult decodes the returned image, corrects it by its EXIF orientation, compresses it
 * at the "quality" extra and finishes. A cancel sends a null image, and the failure paths send a
 * numeric code string through sendResult.
 */
package com.pribevan.mars.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.pribevan.mars.SelectPhoto.SelectPhoto;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SelectPhotoFromGalleryOrCameraActivity extends Activity
{
    /**
     * createImageFile sets this before the camera starts, and it is read back when request code 2
     * returns.
     */
    private String photoPath = "";

    /**
     * Opens the image through the app's content resolver and reads its EXIF orientation tag. If
     * the stream cannot be opened or read, it returns ORIENTATION_NORMAL so the image is used as
     * decoded.
     */
    private int readExifOrientation(Uri selectedImage)
    {
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try
        {
            InputStream is = MarsMain.Instance().GetContext().getContentResolver().openInputStream(selectedImage);
            try
            {
                ExifInterface exif = new ExifInterface(is);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            finally
            {
                is.close();
            }
        }
        catch (IOException e)
        {
            UjLog.LogErr("錯誤");
        }
        return orientation;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, float degrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps the sides, so a 4000x3000 bitmap comes back as 3000x4000,
        // and filtering is on to smooth the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private File createImageFile() throws IOException
    {
        // The camera output file goes in the app-specific external files directory for this type
        // string, and createTempFile adds a unique part between the prefix and ".png".
        File gallery = getExternalFilesDir("vnd.android.cursor.dir/image");
        File temp = File.createTempFile("takePictureCache",".png",gallery);
        photoPath = temp.getAbsolutePath();
        return temp;
    }

    /**
     * Failure paths report their code here: "1" for no camera app, "2" for a temp file or gallery
     * stream error, "3" for an unexpected result code, "4" for no decodable bitmap and "5" for a
     * refused camera permission.
     */
    private void sendResult(String result)
    {
        SelectPhoto.notifyFailed(result);
        finish();
    }

    public static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical)
    {
        Matrix matrix = new Matrix();
        // A scale of -1 on an axis mirrors the image along it: horizontal true swaps left and
        // right, and vertical true swaps top and bottom.
        matrix.preScale(horizontal ? -1.0f : 1.0f, vertical ? -1.0f : 1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void launchCamera()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture, which leads to
        // code "1".
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            File photoFile = null;
            try
            {
                photoFile = createImageFile();
            }
            catch (IOException e)
            {
                // sendResult finishes the activity, and photoFile stays null, so the camera is not
                // started.
                sendResult("2");
            }
            if (photoFile != null)
            {
                // The authority is the package name plus ".fileprovider", and it must match a
                // FileProvider declared for the app for getUriForFile to succeed.
                Uri photoURI = FileProvider.getUriForFile(this, MarsMain.Instance().GetContext().getPackageName() + ".fileprovider", photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera writes the full image to photoURI, and onActivityResult later reads
                // it from photoPath, not from the returned intent.
                startActivityForResult(takePictureIntent, 2);
            }
        }
        else
            sendResult("1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        Uri photoURI;
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        if(requestCode == 2)
        {
            if(resultCode == RESULT_OK)
            {
                // Request 2 is the camera. The image is decoded from the file the camera wrote,
                // and that same file is opened again through a file URI for its EXIF data.
                bitmap = BitmapFactory.decodeFile(photoPath);
                photoURI = Uri.fromFile(new File(photoPath));
                orientation = readExifOrientation(photoURI);
            }
            else if(resultCode == RESULT_CANCELED)
            {
                SelectPhoto.sendImageResult((byte[]) null);
                finish();
                return;
            }
            else
            {
                sendResult("3");
                return;
            }
        }
        else if(requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                // Request 1 is the gallery picker, which returns the chosen image's URI in the
                // result intent.
                photoURI = data.getData();

                try
                {
                    InputStream stream = new BufferedInputStream(MarsMain.Instance().GetContext().getContentResolver().openInputStream(photoURI));
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                }
                catch (IOException e)
                {
                    sendResult("2");
                    return;
                }
                orientation = readExifOrientation(photoURI);
            }
            else if(resultCode == RESULT_CANCELED)
            {
                SelectPhoto.sendImageResult((byte[]) null);
                finish();
                return;
            }
            else
            {
                sendResult("3");
                return;
            }
        }

        if (bitmap != null)
        {
            // Only these five EXIF values are handled, and any other value, including NORMAL,
            // leaves the bitmap as decoded.
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    bitmap = flipBitmap(bitmap, true, false);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateBitmap(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    bitmap = flipBitmap(bitmap, false, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateBitmap(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateBitmap(bitmap, 270);
                    break;
            }

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Quality falls back to 80 when the caller sets no "quality" extra, and the width and
            // height sent are those after rotation.
            int quality = getIntent().getIntExtra("quality", 80); // 默認品質为80
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            SelectPhoto.sendImageResult(os.toByteArray(), bitmap.getWidth(), bitmap.getHeight());
        }
        else
            sendResult("4");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 0);

        // The "type" extra defaults to 0, and any value other than the CAMERA ordinal opens the
        // gallery picker.
        if(type == SelectPhoto.SelectPhotoType.CAMERA.ordinal())
        {
            if(PermissionManager.Instance().CheckPermission(Manifest.permission.CAMERA))
            {
                launchCamera();
            }
            else
            {
                // The permission callback decides the path: confirming launches the camera, while
                // cancelling or denying sends code "5".
                PermissionManager.Instance().RequestPermission(Manifest.permission.CAMERA, new PermissionManager.PermissionRequestCallbacks()
                {
                    @Override
                    public void OnConfirm(String[] permissionName)
                    {
                        launchCamera();
                    }

                    @Override
                    public void OnCancel(String[] permissionName)
                    {
                        sendResult("5");//無相機權限
                    }

                    @Override
                    public void OnDenied(String[] permissionName)
                    {
                        sendResult("5");
                        PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                        // After a denial, a dialog offers to open the app's permission settings
                        // when its positive button is tapped.
                        UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                if(type == UjMaterialAlertDialog.ButtonType.Positive)
                                    PermissionManager.Instance().OpenPermissionSetting();
                            }
                        };
                        String message = UjTools.GetStringResource("CameraPermissionGet");
                        UjMaterialAlertDialog.getInstance().createPermissionDialog(message, dialogEvent).show();
                    }
                });
            }
        }
        else
        {
            Intent getPictureIntent;
            // From API 33 the system photo picker action is used, and older versions pick from the
            // external images content URI.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) //android 13 以上改用新的api
                getPictureIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            else
                getPictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getPictureIntent.setType("image/*");
            startActivityForResult(getPictureIntent, 1);
        }
    }
}
