/*
 * Controls the editor's top bar: it sets the centre title and shows or hides the bar whenever
 * EVENT_EDIT_TOPBAR_HIDDEN_SWITCH is published (EditSwitcherPresenter sends true on return to Root
 * and false when opening another panel). It also offers an exit dialog. In onCreate it reads the
 * shared CropContext from CacheStorage. Confirming exit releases and removes that context, and
 * onResume resumes its preview view.
 */
package xyz.fenverio.lolita.business.edit.photo.presenter;

import android.app.Dialog;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.dialog.KwaiDialog;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.viewproxy.EditTopBarViewProxy;

public class EditTopBarPresenter extends BasePresenter<EditTopBarViewProxy> {

  public List<String> mEditTextList = new ArrayList<>();
  /**
   * Passed on to UploadActivity by EditTopBarUploadCallback.
   */
  public boolean isPhoto = true;
  public CropContext mPreviewController;

  private IEventListener<Boolean> mTopbarSwitchListener = (key, value) -> {
    // True makes the bar VISIBLE and false makes it INVISIBLE, so the bar keeps its layout space
    // while hidden.
    mView.mView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    return false;
  };

  public EditTopBarPresenter(EditTopBarViewProxy view) {
    super(view);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mView.mEditTopBarAdapter.setCenterTextStr(getString(R.string.activity_label_edit_text));
    registerObserver();
    CacheStorage.getInstance();
    // Same cache key that EditSwitcherPresenter releases on exit; only the instance present at
    // onCreate is held here.
    mPreviewController = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
  }

  private void registerObserver() {
    EventPublish.register("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", mTopbarSwitchListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unRegisterObserver();
  }

  private void unRegisterObserver() {
    EventPublish.unRegister("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", mTopbarSwitchListener);
  }

  public final void showExitDialog() {
    new KwaiDialog.Builder(getContext())
        .content(getString(R.string.dialog_edit_retain_user_content_text))
        .positiveButton(getString(R.string.dialog_confirm_text_btn)
            , dialog -> onExitConfirmed(dialog)).negativeButton(
        getString(R.string.dialog_cancel_text_btn)
        , dialog -> onExitCancelled(dialog)).show();
  }

  private void onExitConfirmed(Dialog dialog) {
    dialog.dismiss();
    // Releases the controller and removes its cache entry before finishing the activity, the same
    // steps as EditSwitcherPresenter.confirmExit.
    if (null != mPreviewController) {
      mPreviewController.release();
      CacheStorage.getInstance();
      CacheStorage.remove("CACHE_EDIT_SDK_CONTROLLER");
    }
    ((BaseActivity) getContext()).finish();
  }

  private static void onExitCancelled(Dialog dialog) {
    dialog.dismiss();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resumes the preview view held by the cached controller along with this presenter's
    // lifecycle.
    mPreviewController.previewPlayerHolder.mPreviewView.onResume();
  }
}
