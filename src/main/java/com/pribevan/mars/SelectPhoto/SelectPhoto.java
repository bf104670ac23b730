/*
 * Lets the user pick an image from the gallery or camera and reports the outcome both to MarsMain
 * as message "15" and to an optional PhotoCallback. showChooser offers a dialog when a camera
 * exists and otherwise goes straight to the gallery; the pick methods store the quality and start
 * SelectPhotoFromGalleryOrCameraActivity with source and quality as extras. The static
 * sendImageResult and notifyFailed send status "1" with Base64 image data, "3" for cancel, or "2"
 * with an error message, then call the matching callback method.
 */
package com.pribevan.mars.SelectPhoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

public class SelectPhoto {
    private static SelectPhoto instance = null;

    private int quality;//control image compression ratio

    /**
     * The ordinal is sent as the "type" extra (PHOTO_LIBRARY 0, CAMERA 1), so reordering the
     * constants changes the value the picker receives.
     */
    public enum SelectPhotoType {
        PHOTO_LIBRARY,
        CAMERA
    }

    public PhotoCallback callback;
    
    private void launchPicker(SelectPhotoType type) {
        Intent picker = new Intent(MarsMain.Instance().GetActivity(), SelectPhotoFromGalleryOrCameraActivity.class);
        picker.putExtra("type", type.ordinal());
        picker.putExtra("quality", quality);
        MarsMain.Instance().GetActivity().startActivity(picker);
    }
    public static void notifyFailed(String errorMsg){
        // The MarsMain message is sent first, whether or not a callback is set.
        MarsMain.Instance().SendMessage("15", "2", new String[]{errorMsg});
        if(SelectPhoto.getInstance().callback != null){
            SelectPhoto.getInstance().callback.doEventFailed(errorMsg);
        }
    }
    public static void sendImageResult(byte[] data) {
        sendImageResult(data, 0, 0);
    }
    public static void sendImageResult(byte[] data, int width, int height){
        String imgB64 = "";
        // Defaults to the cancel case, so null data sends an empty image string with code "3" and
        // triggers doEventUserCancel.
        String resultCode = "3";

        if(data != null) {
            resultCode = "1";
            // NO_WRAP keeps the Base64 text on one line with no inserted newlines.
            imgB64 = Base64.encodeToString(data, Base64.NO_WRAP);
        }

        MarsMain.Instance().SendMessage("15", resultCode, new String [] {imgB64, String.valueOf(width), String.valueOf(height)});

        if(SelectPhoto.getInstance().getInstance().callback != null){
            if(resultCode.equals("1")){
                SelectPhoto.getInstance().callback.doEventSucceeded(data);
            } else {
                SelectPhoto.getInstance().callback.doEventUserCancel();
            }
        }
    }

    private void setQuality(float quality) {
        // The cast truncates toward zero: 85.9 becomes 85 and 0.8 becomes 0.
        this.quality = (int)quality;
    }


    public static SelectPhoto getInstance(){
        if(instance == null) {
            instance = new SelectPhoto();
        }
        return instance;
    }

    public void showChooser(final float quality){
        // With no camera, no dialog is shown and the gallery picker starts at once.
        if(!hasCamera()){
            SelectPhoto.getInstance().pickFromLibrary(quality);
            return;
        }
        final CharSequence[] options = { 
                UjTools.GetStringResource("select_photo_from_gallery"),
                UjTools.GetStringResource("select_photo_from_camera"),
                UjTools.GetStringResource("UjAlertDialogCancel")
            };


        // AlertDialog must be built and shown on the UI thread, so the work is posted there.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
            	AlertDialog.Builder builder = new AlertDialog.Builder(MarsMain.Instance().GetActivity());
                builder.setTitle(UjTools.GetStringResource("select_photo_alert_title"));
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Options are matched by their text, with index 2 as the cancel entry, 0
                        // as the gallery and anything else as the camera.
                        if(options[item].equals(options[2])){
                            sendImageResult(null);
                        }else if(options[item].equals(options[0])){
                            SelectPhoto.getInstance().pickFromLibrary(quality);
                        }else{
                            SelectPhoto.getInstance().pickFromCamera(quality);
                        }
                    }
                });
                // Dismissing the dialog without choosing, such as with the back button, is
                // reported like the cancel option.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        sendImageResult(null);
                    }
                });
                builder.show();
            }
        });
    }

    public boolean hasCamera(){
        // FEATURE_CAMERA_ANY is true for a front, back or external camera.
        return MarsMain.Instance().GetContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
    public void pickFromLibrary(final float quality){
        setQuality(quality);
         launchPicker(SelectPhotoType.PHOTO_LIBRARY);
    }
    public void pickFromCamera(final float quality){
        setQuality(quality);
        launchPicker(SelectPhotoType.CAMERA);
    }


    public interface PhotoCallback{
        void doEventSucceeded(byte[] photo);
        void doEventUserCancel();
        void doEventFailed(String errorMsg);

    }


}
