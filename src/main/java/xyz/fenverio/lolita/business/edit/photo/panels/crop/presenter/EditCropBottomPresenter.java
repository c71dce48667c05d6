package xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropBottomViewProxy;

/**
 * Bottom bar of the crop panel. It sets the title and reads the shared editor objects from
 * CacheStorage.
 */
public class EditCropBottomPresenter extends BasePresenter<EditCropBottomViewProxy> {

  /**
   * These public fields stay null until onCreate runs and fills them from the cache.
   */
  public PhotoEditModel mEditModel;
  public CropContext mPreviewController;
  public EditCropImagePresenter mCropImagePresenter;

  public EditCropBottomPresenter(EditCropBottomViewProxy viewProxy,
      EditCropImagePresenter cropImagePresenter) {
    super(viewProxy);
    this.mCropImagePresenter = cropImagePresenter;
  }


  @Override
  public void onCreate() {
    super.onCreate();

    // The title goes into the bar adapter held by the view proxy, so mView must be bound before
    // this runs.
    mView.mEditBottomBarAdapter.setCenterTextStr(getString(R.string.edit_crop_tools_text));
    CacheStorage.init();
    // The casts throw ClassCastException if the cache holds another type under these keys; a
    // missing entry just leaves the field null.
    mPreviewController = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    CacheStorage.init();
    mEditModel = (PhotoEditModel) CacheStorage.get("CACHE_CANVAS_EDIT_MODEL");
  }

  /**
   * Static so other code can raise the same back event without holding a presenter.
   */
  public static void publishBackEvent() {
    EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
  }

  @Override
  public void onBackPressed() {
    // The base handling runs first, then the back event is published.
    super.onBackPressed();
    publishBackEvent();
  }

}
