/*
 * Wraps the SelectPhoto singleton so callers can pick a photo from a chooser, the camera or the
 * gallery, passing the compressing value through unchanged. On first creation the instance sets
 * itself as SelectPhoto's callback, and the three PhotoCallback results are then forwarded to
 * eventCallback, with failure codes mapped to specific methods. While eventCallback is null, every
 * result is dropped.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.SelectPhoto.SelectPhoto;

public class SelectPhotoPlatform implements SelectPhoto.PhotoCallback{

    private static SelectPhotoPlatform instance;
    public static SelectPhotoPlatform Instance() {
        if(instance == null) {
            instance = new SelectPhotoPlatform();
            // Done once, on first creation; results reach eventCallback only through this link.
            SelectPhoto.getInstance().callback = instance;
        }
        return instance;
    }

    public SelectPhotoPlatformEvent eventCallback;

    public  void SelectPhoto(float  compressing) {
        SelectPhoto.getInstance().showChooser(compressing);
    }

    public  void SelectPhotoFromCamera(float compressing) {
        SelectPhoto.getInstance().pickFromCamera(compressing);
    }

    public void SelectPhotoFromGallery(float compressing) {
        SelectPhoto.getInstance().pickFromLibrary(compressing);
    }

    public boolean HasCamera(){
        return SelectPhoto.getInstance().hasCamera();
    }

    @Override
    public void doEventSucceeded(byte[] data) {
        if(this.eventCallback != null)
            this.eventCallback.doEventSucceeded(data);
    }

    @Override
    public void doEventFailed(String errorCode) {
        if(this.eventCallback != null) {
            // Codes "1", "2", "4" and "5" map to their methods; any other code, such as "3", calls
            // nothing.
            switch (errorCode) {
                case "1":
                    this.eventCallback.doEventNotFoundCameraApp();
                    break;
                case "2":
                    this.eventCallback.doEventIOException();
                    break;
                case "4":
                    this.eventCallback.doEventOtherError();
                    break;
                case "5":
                    this.eventCallback.doEventNotCameraPermission();
                    break;
            }
        }
    }

    @Override
    public void doEventUserCancel() {
        if(this.eventCallback != null)
            this.eventCallback.doEventUserCancel();
    }

    public interface SelectPhotoPlatformEvent{
        void doEventSucceeded(byte[] data);
        void doEventNotFoundCameraApp();
        void doEventNotCameraPermission();
        void doEventUserCancel();
        void doEventIOException();
        void doEventOtherError();
    }
}
