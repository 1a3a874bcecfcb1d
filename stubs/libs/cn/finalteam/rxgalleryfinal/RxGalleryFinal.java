// Stand-in for RxGalleryFinal's builder: opens the picker for one picture, centre-cropped to the given ratio.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.GalleryActivity;

import com.yalantis.ucrop.model.AspectRatio;

public class RxGalleryFinal {

    private Context mContext;
    private AspectRatio mAspectRatio;
    private RxBusResultSubscriber<ImageRadioResultEvent> mSubscriber;

    private RxGalleryFinal(Context context) {
        mContext = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /**
     * image(), radio(), crop(), cropOvalDimmedLayer() and imageLoader() ignore their settings in
     * this stub, unlike RxGalleryFinal, where they configure the picker.
     */
    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal radio() {
        return this;
    }

    public RxGalleryFinal crop() {
        return this;
    }

    /**
     * Only the selected ratio is kept here, while the library offers all given ratios on its crop
     * screen.
     */
    public RxGalleryFinal cropAspectRatioOptions(int selectedIndex, AspectRatio... aspectRatios) {
        mAspectRatio = aspectRatios[selectedIndex];
        return this;
    }

    public RxGalleryFinal cropOvalDimmedLayer(boolean oval) {
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType imageLoaderType) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultSubscriber<ImageRadioResultEvent> subscriber) {
        mSubscriber = subscriber;
        return this;
    }

    public void openGallery() {
        GalleryActivity.sSubscriber = mSubscriber;
        Intent intent = new Intent(mContext, GalleryActivity.class);
        intent.putExtra(GalleryActivity.EXTRA_RATIO_X, mAspectRatio.getAspectRatioX());
        intent.putExtra(GalleryActivity.EXTRA_RATIO_Y, mAspectRatio.getAspectRatioY());
        mContext.startActivity(intent);
    }
}
