// Stand-in for RxGalleryFinal's ImageLoaderType: which image loader the picker uses (the stand-in always uses Glide).
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    GLIDE
}
