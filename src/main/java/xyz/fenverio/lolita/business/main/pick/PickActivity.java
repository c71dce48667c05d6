/*
 * Opens the non-chat picker screen and wires its parts together in initObjects. It builds a top
 * bar view proxy and presenter, a navigation data presenter and a bottom bar view proxy and
 * presenter. Only the top bar presenter is kept in a field. The bottom bar presenter is handed to
 * it through its public mPickBottomBarPresenter field, so the top bar can reach the bottom bar's
 * state. The navigation presenter's reference is not kept after construction.
 */
package xyz.fenverio.lolita.business.main.pick;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.presenter.PickBottomBarPresenter;
import xyz.fenverio.lolita.business.main.pick.presenter.PickLibraryNavDataPresenter;
import xyz.fenverio.lolita.business.main.pick.presenter.PickTopBarPresenter;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickTopBarViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class PickActivity extends AppBaseActivity implements IBaseView {

  private PickTopBarPresenter topBarPresenter;

  public static void start(Context context) {
    Intent intent = new Intent(context, PickActivity.class);
    // An Application context has no task to launch into, and Android rejects startActivity from it
    // unless FLAG_ACTIVITY_NEW_TASK is set. An Activity context launches into its own task without
    // the flag.
    if (context instanceof Application) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  @Override
  public int getContentLayoutResId() {
    return R.layout.pick_activity_layout;
  }

  @Override
  public void initObjects() {
    // ---- Top Bar ----
    // 构建顶部Bar的ViewProxy
    PickTopBarViewProxy topBarViewProxy = new PickTopBarViewProxy(this, R.id.pick_top_bar_view, false);
    // 构建顶部Bar的BusinessDataPresenter
    topBarPresenter = new PickTopBarPresenter(topBarViewProxy);

    // ---- Nav ----
    // 构建导航的BusinessDataPresenter
    PickLibraryNavDataPresenter pickLibraryNavDataPresenter = new PickLibraryNavDataPresenter(this);

    // ---- Bottom Bar ----
    // 构建底部Bar的ViewProxy
    PickBottomBarViewProxy bottomBarViewProxy = new PickBottomBarViewProxy(this, R.id.pick_bottom_tab);
    // 构建底部Bar的BusinessDataPresenter
    PickBottomBarPresenter pickBottomBarPresenter = new PickBottomBarPresenter(bottomBarViewProxy);
    // 关联到顶部Bar的Presenter
    topBarPresenter.mPickBottomBarPresenter = pickBottomBarPresenter;
  }

  @Override
  public boolean isClearFragmentsInBundle() {
    return true;
  }

  @Override
  public boolean onBackPressedCall() {
    return false;
  }
}
