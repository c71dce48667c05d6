/*
 * On create, shows the rate dialog when the stored score_dialog_displayed flag is true, then
 * writes false back, so one set flag yields one dialog.
 */
package xyz.fenverio.lolita.business.main.launcher.presenter;

import cn.xuhao.android.lib.mvp.IBaseView;

import com.android.kwai.foundation.lib_storage.b.d;

import xyz.fenverio.lolita.framework.presenter.RatePresenter;

public class HomeRatePresenter extends RatePresenter {
  public HomeRatePresenter(IBaseView target) {
    super(target);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    boolean shouldShowScoreDialog = d.b().b("score_dialog_displayed", false);
    if (shouldShowScoreDialog) {
      showRateDialog();
      d.b().a("score_dialog_displayed", false);
    }
  }
}
