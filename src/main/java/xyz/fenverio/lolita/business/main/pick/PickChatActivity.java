/*
 * Opens the chat variant of the picker. It reads the tab to open from the bundle and builds the
 * top bar with its third flag set to true. In place of a bottom bar, a media presenter is created
 * with that tab and linked to the top bar presenter through the same mPickBottomBarPresenter field
 * used by PickActivity.
 */
package xyz.fenverio.lolita.business.main.pick;

import android.os.Bundle;

import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.presenter.PickMediaPresenter;
import xyz.fenverio.lolita.business.main.pick.presenter.PickTopBarPresenter;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickTopBarViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class PickChatActivity extends AppBaseActivity implements IBaseView {

  /**
   * The key is public and non-final, and callers use it to put the tab name into the bundle this
   * screen reads.
   */
  public static String PICKED_TAB_KEY = "PICKED_TAB";
  private String pickedTab;

  @Override
  public void parseBundle(final Bundle savedInstanceState) {
    super.parseBundle(savedInstanceState);
    // With a null bundle, or one without the key, pickedTab stays null and the media presenter
    // receives null.
    if (savedInstanceState != null) {
      pickedTab = savedInstanceState.getString(PICKED_TAB_KEY);
    }
  }

  public PickTopBarPresenter topBarPresenter;

  @Override
  public int getContentLayoutResId() {
    return R.layout.pick_chat_activity_layout;
  }

  @Override
  public void initObjects() {
    // ---- Top Bar ----
    // 构建顶部Bar的ViewProxy
    PickTopBarViewProxy topBarViewProxy = new PickTopBarViewProxy(this, R.id.pick_top_bar_view, true);
    // 构建顶部Bar的BusinessDataPresenter
    topBarPresenter = new PickTopBarPresenter(topBarViewProxy);

    // ---- Media ----
    // 构建底部Bar的BusinessDataPresenter
    PickMediaPresenter pickMediaPresenter = new PickMediaPresenter(this, pickedTab);
    // 关联到顶部Bar的Presenter
    topBarPresenter.mPickBottomBarPresenter = pickMediaPresenter;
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
