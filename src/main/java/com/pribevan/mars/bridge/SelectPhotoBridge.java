package com.pribevan.mars.bridge;

import com.pribevan.mars.SelectPhoto.SelectPhoto;

/**
 * Selection Photo.
 */
public class SelectPhotoBridge {
    /**
     * 是否支援相機
     *
     * @return 是否支援相機
     */
    public boolean HasCamera(){
        return SelectPhoto.getInstance().hasCamera();
    }

    /**
     * 選擇照片
     *
     * @param quality Quality of the output image.
     */
    public void SelectPhoto(float quality) {
        SelectPhoto.getInstance().showChooser(quality);
    }
    /**
     * 相機拍照
     *
     * @param quality Quality of the output image.
     */
    public void SelectPhotoFromCamera(float quality){
        SelectPhoto.getInstance().pickFromCamera(quality);
    }
    /**
     * 從相簿中選擇照片
     *
     * @param quality Quality of the output image.
     */
    public void SelectPhotoFromGallery(float quality){
        SelectPhoto.getInstance().pickFromLibrary(quality);
    }

}
