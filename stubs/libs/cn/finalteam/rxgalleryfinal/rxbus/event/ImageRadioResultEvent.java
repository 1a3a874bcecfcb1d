// Stand-in for RxGalleryFinal's ImageRadioResultEvent: the single picked and cropped picture.
package cn.finalteam.rxgalleryfinal.rxbus.event;

import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;

public class ImageRadioResultEvent {

    private ImageCropBean mResult;

    public ImageRadioResultEvent(ImageCropBean result) {
        mResult = result;
    }

    public ImageCropBean getResult() {
        return mResult;
    }
}
