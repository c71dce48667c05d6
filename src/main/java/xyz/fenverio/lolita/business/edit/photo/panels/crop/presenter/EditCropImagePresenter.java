/*
 * Loads the image file into the preview and sizes the crop frame to the largest rectangle with the
 * image's aspect ratio that fits the preview view. When that frame size differs from the last one,
 * it publishes the width and height for the ratio presenter. It listens for ratio-change events to
 * resize and lock the frame. It also records the frame rectangle that CropFrameView reports.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter;

import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.UnConsumedEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import java.io.File;

import xyz.fenverio.lolita.business.edit.photo.panels.crop.model.CropRatio;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.view.CropFrameView;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropImageViewProxy;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

public class EditCropImagePresenter extends BasePresenter<EditCropImageViewProxy> implements
    CropFrameView.OnFrameChangeListener {

  private String mFilePath;

  /**
   * Last frame size sent to the layout; starts as {0, 0}.
   */
  public int[] mFrameMaxWH = new int[2];
  public RectF mCurrentFrameRect = new RectF();

  public EditCropImagePresenter(EditCropImageViewProxy viewProxy, String filePath) {
    super(viewProxy);
    this.mFilePath = filePath;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Registered here and unregistered in onDestroy, so the listener lives only as long as the
    // presenter.
    EventPublish.register("EVENT_EDIT_CROP_RATIO_CHANGED", mCropFrameRatioHasChangedListener);
    Uri uri = Uri.fromFile(new File(mFilePath));
    // Dropping the cached entry for this URI, together with NOCACHE below, makes the file load
    // fresh from disk even if it changed at the same path.
    Fresco.getImagePipeline().evictFromCache(uri);
    KwaiImg.with(mView.mKwaiImageView)
        .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
        .setCacheType(IConfig.CacheType.NOCACHE)
        .setResizeOptions(ResizeOptions.forDimensions(AppConfig.getScreenSize()[0] / 3,
            AppConfig.getScreenSize()[1] / 3))
        .setRetryEnable(true)
        .setControllerListener(new BaseControllerListener() {
          @Override
          public final void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            if (imageInfo instanceof ImageInfo) {
              ImageInfo bitmapInfo = (ImageInfo) imageInfo;
              // Fits by width first, then by height if needed. For example, a 4000x3000 image
              // (ratio 1.333) in a 1080x600 view first gives 1080x810. 810 exceeds 600, so the
              // size becomes 800x600 and the layout params become 801x602.
              float bitmapRatio = bitmapInfo.getWidth() * 1.f / bitmapInfo.getHeight();
              int frameWidth = mView.mKwaiImageView.getMeasuredWidth();
              int frameHeight = mView.mKwaiImageView.getMeasuredHeight();
              int proWidth = frameWidth;
              int proHeight = (int) (proWidth / bitmapRatio);
              if (proHeight > frameHeight) {
                proHeight = frameHeight;
                proWidth = (int) (proHeight * bitmapRatio);
              }
              //设置CropFrameView的宽高
              mView.mCropFrameView.setTranslationY(1.f);
              FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(proWidth + 1, proHeight + 2);
              lp.gravity = Gravity.CENTER;
              mView.mCropFrameView.setLayoutParams(lp);
              // mFrameMaxWH starts at zero, and lp is at least 1 by 2, so the first load always
              // publishes. Later loads publish only when the size changes.
              if (mFrameMaxWH[0] != lp.width || mFrameMaxWH[1] != lp.height) {
                EventPublish
                    .publish("EVENT_EDIT_CROP_IMAGE_WIDTH_HEIGHT",
                        new int[]{lp.width, lp.height});
              }
              mFrameMaxWH[0] = lp.width;
              mFrameMaxWH[1] = lp.height;
            }
          }
        })
        .load(new File(mFilePath))
        .into(mView.mKwaiImageView);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_EDIT_CROP_RATIO_CHANGED", mCropFrameRatioHasChangedListener);
  }

  /**
   * Handles ratio choices: it resizes the frame to the given width and height and sets whether
   * dragging keeps that ratio.
   */
  private UnConsumedEventListener<CropRatio> mCropFrameRatioHasChangedListener = new UnConsumedEventListener<CropRatio>() {
    @Override
    public void onUnconsumedEvent(String event, CropRatio widthHeight) {
      mView.setFrameSize(widthHeight.widthHeight[0], widthHeight.widthHeight[1]);
      mView.mCropFrameView.setLockRatio(widthHeight.lockRatio);
    }
  };

  /**
   * Keeps the reference to the latest frame rectangle reported by the crop frame view.
   */
  @Override
  public final void onFrameChanged(RectF rectF) {
    mCurrentFrameRect = rectF;
  }

}
