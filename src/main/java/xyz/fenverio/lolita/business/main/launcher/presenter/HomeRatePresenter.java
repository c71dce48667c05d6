/*
 * On create, shows the rate dialog when the stored score_dialog_displayed flag is true, then
 * writes false back, so one set flag yields one dialog.
 */
package xyz.fenverio.lolita.business.main.launcher.presenter;

import cn.xuhao.android.lib.mvp.IBaseView;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.framework.presenter.RatePresenter;

public class HomeRatePresenter extends RatePresenter {
  public HomeRatePresenter(IBaseView target) {
    super(target);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    boolean shouldShowScoreDialog = StorageManager.getDefault().get("score_dialog_displayed", false);
    if (shouldShowScoreDialog) {
      showRateDialog();
      StorageManager.getDefault().put("score_dialog_displayed", false);
    }
  }
}
