/*
 * Hosts the home screen. launch starts it with an is_from_push extra, and parseBundle reads that
 * extra back. initObjects then sets a transparent, light status bar and builds the home,
 * page-switcher and rate presenters, passing the push flag on to HomePresenter. The presenters are
 * built as locals and are not kept in fields.
 */
package xyz.fenverio.lolita.business.main.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.xuhao.android.lib.mvp.IBaseView;

import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.launcher.presenter.HomeLaunchHelper;
import xyz.fenverio.lolita.business.main.launcher.presenter.HomePresenter;
import xyz.fenverio.lolita.business.main.launcher.presenter.HomeRatePresenter;
import xyz.fenverio.lolita.business.main.launcher.presenter.PageSwitcherPresenter;
import xyz.fenverio.lolita.business.main.launcher.viewproxy.PageSwitcherViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class HomeActivity extends AppBaseActivity implements IBaseView {
  @Override
  public int getContentLayoutResId() {
    return R.layout.home_activity_layout;
  }

  private boolean isFromPush = false;

  public static void launch(Context context, boolean isFromPush) {
    Intent intent = new Intent(context, HomeActivity.class);
    // The key must match the one read in parseBundle; if the two differ, the flag silently falls
    // back to false.
    intent.putExtra("is_from_push", isFromPush);
    context.startActivity(intent);
  }

  @Override
  public void parseBundle(Bundle bundle) {
    super.parseBundle(bundle);

    // With no bundle the flag keeps its field default of false.
    if (bundle != null) {
      isFromPush = bundle.getBoolean("is_from_push", false);
    }
  }

  @Override
  public void findViews() {

  }

  @Override
  public void initObjects() {
    StatusBarCompat.setStatusBarBgLightning(this, true);
    StatusBarCompat.setStatusBarFullTransparent(this);
    // isFromPush is copied by value into the presenter, so it must already hold the parsed extra
    // here; later changes to the field do not reach HomePresenter.
    HomePresenter homePresenter = new HomePresenter(this, isFromPush);
    // Binds the switcher to the view with id home_activity_switch_tab_root inside the layout
    // returned by getContentLayoutResId.
    PageSwitcherViewProxy pageSwitcherViewProxy = new PageSwitcherViewProxy(this,
        R.id.home_activity_switch_tab_root);
    PageSwitcherPresenter pageSwitcherPresenter = new PageSwitcherPresenter(
        pageSwitcherViewProxy);
    HomeLaunchHelper.onHomeLaunched();

    HomeRatePresenter rateAppPresenter = new HomeRatePresenter(this);
  }

  @Override
  public boolean onBackPressedCall() {
    return false;
  }
}
