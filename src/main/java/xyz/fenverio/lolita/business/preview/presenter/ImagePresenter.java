/*
 * Loads a local image file into the preview view, stretched to the screen width. onCreate first
 * reads only the file's dimensions and derives a scale from them. It then sets the view's height
 * and aspect ratio to match and loads the file uncached at exactly that size.
 */
package xyz.fenverio.lolita.business.preview.presenter;

import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import java.io.File;

import xyz.fenverio.lolita.business.preview.viewproxy.ImageViewProxy;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

public class ImagePresenter extends BasePresenter<ImageViewProxy> {
    private String mPreviewPhotoPath;

    public ImagePresenter(ImageViewProxy view, String previewPhotoPath) {
        super(view);
        mPreviewPhotoPath = previewPhotoPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ImageViewProxy imageViewProxy = mView;
        String path = mPreviewPhotoPath;
        // Read only the image bounds to size the view to the screen width
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set no bitmap is allocated, and only outWidth and outHeight are
        // filled in.
        BitmapFactory.decodeFile(path, options);

        float screenWidth = AppConfig.getScreenSize()[0];
        // Example: a 540x960 image on a 1080-pixel-wide screen gives a ratio of 2.0, so the width
        // is 1080 and the height 1920.
        final double scaleRatio = screenWidth / (options.outWidth * 1f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                imageViewProxy.mView.getLayoutParams();
        int width = (int) (options.outWidth * scaleRatio);
        int height = (int) (options.outHeight * scaleRatio);
        layoutParams.height = height;
        imageViewProxy.mView.setLayoutParams(layoutParams);
        // The value passed is height over width, so the example gives 1920/1080, about 1.78.
        imageViewProxy.mView.setAspectRatio(1f / (width * 1.f / height));
        // Resizing to the computed size keeps the decoded bitmap no larger than it is shown, and
        // caching is off for this file.
        KwaiImg.with(imageViewProxy.mView)
                .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setResizeOptions(ResizeOptions.forDimensions(width, height))
                .setAutoPlayAnimations(true)
                .setCacheType(IConfig.CacheType.NOCACHE)
                .setProgressiveRenderingEnabled(false)
                .load(new File(path))
                .into(imageViewProxy.mView);
    }
}
