// Stand-in for RxGalleryFinal's ImageCropBean: the path of the cropped picture.
package cn.finalteam.rxgalleryfinal.bean;

public class ImageCropBean {

    private String mCropPath;

    public ImageCropBean(String cropPath) {
        mCropPath = cropPath;
    }

    public String getCropPath() {
        return mCropPath;
    }
}
