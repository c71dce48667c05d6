/*
 * Loads the crop context and edit model from CacheStorage under two fixed keys when the presenter
 * is created. It then restores the ratio row's selection from the model's saved ratio type. The
 * view proxy's click handlers read these two public fields, so onCreate must run before any ratio
 * click. The edit model must be in the cache, because its ratioType is read without a null check.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;

import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.viewproxy.RatioGroupViewProxy;

public class RatioGroupPresenter extends BasePresenter<RatioGroupViewProxy> {
  public CropContext mPreviewController;
  public PhotoEditModel mEditModel;

  public RatioGroupPresenter(RatioGroupViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    CacheStorage.init();
    // Shared with RatioGroupViewProxy, which passes it to RatioLayoutHelper and
    // ArrangeLayoutHelper on every click.
    mPreviewController = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    CacheStorage.init();
    mEditModel = (PhotoEditModel) CacheStorage.get("CACHE_CANVAS_EDIT_MODEL");

    // 0 keeps the original ratio; 1..4 are 1:1, 4:5, 16:9 and 9:16.
    switch (mEditModel.ratioType) {
      // A ratioType outside 0..4 matches no case and leaves every button as it was.
      case 0: {
        mView.selectKeepOrigin();
        break;
      }
      case 1: {
        mView.clearRatioSelection();
        mView.mRatio1_1.setSelected(true);
        break;
      }
      case 2: {
        mView.clearRatioSelection();
        mView.mRatio4_5.setSelected(true);
        break;
      }
      case 3: {
        mView.clearRatioSelection();
        mView.mRatio16_9.setSelected(true);
        break;
      }
      case 4: {
        mView.clearRatioSelection();
        mView.mRatio9_16.setSelected(true);
        break;
      }
    }
  }
}
