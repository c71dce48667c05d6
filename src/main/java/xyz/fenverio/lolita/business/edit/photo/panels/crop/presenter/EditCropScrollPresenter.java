/*
 * Holds the crop area size that the image presenter publishes and turns a chosen aspect ratio into
 * the largest width and height that fit inside it. Each time a new size arrives, it stores the
 * size and then simulates a tap on the currently unselected ratio view. Until the first size
 * arrives, the computed size is {0, 0}.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;

import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropScrollViewProxy;

public class EditCropScrollPresenter extends BasePresenter<EditCropScrollViewProxy> {

  /**
   * Null until the first size event arrives.
   */
  public int[] mBitmapWidthHeight = null;

  private CropContext mPreviewController;

  private IEventListener<int[]> mBitmapWidthHeightListener = (event, widthHeight) -> {
    mBitmapWidthHeight = widthHeight;
    // Runs after storing the size, so whatever the click triggers sees the new size.
    mView.mUnSelectedView.performClick();
    return false;
  };

  public EditCropScrollPresenter(EditCropScrollViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    CacheStorage.init();
    mPreviewController = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    EventPublish.register("EVENT_EDIT_CROP_IMAGE_WIDTH_HEIGHT", mBitmapWidthHeightListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_EDIT_CROP_IMAGE_WIDTH_HEIGHT", mBitmapWidthHeightListener);
  }

  public final boolean hasBitmapSize() {
    return mBitmapWidthHeight != null;
  }

  /**
   * Example: with a stored size of 1081x812 and ratio 1.0, the height is 1081, which exceeds 812,
   * so the result is 812x812. With ratio 16/9 the result is 1081x608.
   */
  public final int[] computeScaledWidthHeight(float ratio) {
    if (!hasBitmapSize()) {
      return new int[]{0, 0};
    }
    int bitmapWidth = mBitmapWidthHeight[0];
    int bitmapHeight = mBitmapWidthHeight[1];
    //按宽计算出的高超过可用高度时以高为准, 否则以宽为准.
    int proWidth = bitmapWidth;
    int proHeight = (int) (bitmapWidth / ratio);
    if (proHeight > bitmapHeight) {
      proHeight = bitmapHeight;
      proWidth = (int) (bitmapHeight * ratio);
    }
    return new int[]{proWidth, proHeight};
  }
}
