package com.obtavan.jinzaizhijianwaimai.base;

import android.widget.ImageView;

/**
 * 需要取图片的页面的基类：startCamera / startAlbum 取到图片后，把图片路径连同发起时的
 * ImageView 交给 {@link #resultPhotoPath(ImageView, String)}。是否裁剪由 getCrop() 决定。
 */
public abstract class BasePictureActivity extends PictureHandlerActivity {

    private ImageView targetView;

    /**
     * 拍照，结果交给 resultPhotoPath(view, path)
     */
    protected void startCamera(ImageView view) {
        targetView = view;
        takePhoto();
    }

    /**
     * 从相册选图，结果交给 resultPhotoPath(view, path)
     */
    protected void startAlbum(ImageView view) {
        targetView = view;
        pickPhoto();
    }

    @Override
    protected void onPhotoResult(String photoPath) {
        resultPhotoPath(targetView, photoPath);
    }

    /**
     * 取到的图片
     *
     * @param view      发起取图时传入的 ImageView
     * @param photoPath 图片的本地文件路径
     */
    protected abstract void resultPhotoPath(ImageView view, String photoPath);
}
