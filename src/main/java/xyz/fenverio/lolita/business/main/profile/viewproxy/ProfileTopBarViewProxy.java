/*
 * Sets up the profile top bar. The content comes from a ProfileTopBarAdapter built with the host
 * Activity and the presenter. The start button opens settings, and the end button resets the
 * notice count and opens the notice page. updateAdapterData changes the adapter's content, and
 * setEndViewVisible shows or hides the end button. initObjects must create the adapter before
 * setListener installs it, and both public methods need that adapter or view to exist.
 */
package xyz.fenverio.lolita.business.main.profile.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.business.main.profile.topbar.ProfileTopBarAdapter;
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileTopBarPresenter;
import xyz.fenverio.lolita.business.setting.SettingActivity;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

public class ProfileTopBarViewProxy extends ViewProxy<ProfileTopBarPresenter, TopBarView> {

  public ProfileTopBarAdapter mTopBarAdapter;

  public ProfileTopBarViewProxy(BaseFragment baseFragmeng, int contentViewRes) {
    super(baseFragmeng, contentViewRes);
  }

  @Override
  public void initObjects() {
    super.initObjects();

    // The context is cast to Activity, so hosting this view in a non-Activity context throws
    // ClassCastException here.
    mTopBarAdapter = new ProfileTopBarAdapter((Activity) getContext(), mPresenter);
  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void setListener() {
    mView.setAdapter(mTopBarAdapter);
    mView.setOnStartClickListener((view) -> onSettingsClick(view));
    mView.setOnEndClickListener((view) -> onNotifyClick(view));
    // Notifying right after the adapter is set makes the bar draw its first content.
    mTopBarAdapter.notifyDataSetChanged();
  }

  private void onSettingsClick(View view) {
    KwaiEvent.getIns().legacy().clickEvent().type(1).urlPackagePage(30210).elementPackageType(1)
        .elementPackageAction2("ENTER_SETTINGS").log();
    SettingActivity.start(mPresenter.getContext());
  }

  private void onNotifyClick(View view) {
    ProfileHelper.logEnterNews();
    // reset the stored notice count and dot state before opening the notice page
    NotifyCountBean notifyCountBean = new NotifyCountBean();
    // A fresh NotifyCountBean supplies the stored count, and the same bean is then published, so
    // the store and the listeners get the same value.
    StorageManager.getDefault().putInt("notify_count", notifyCountBean.getCount());
    // The profile dot-clicked flag is stored as false as part of the reset.
    StorageManager.getDefault().putBoolean("notify_profile_dot_clicked", false);
    EventPublish.publish("EVENT_NOTICE_COUNT_HAS_CHANGE", notifyCountBean);
    KwaiFlutterActivity.start(mPresenter.getContext(), "notify");
  }

  public final void updateAdapterData(String content) {
    mTopBarAdapter.setCenterText(content);
  }

  public final void setEndViewVisible(boolean show) {
    View endView = mView.getEndView();
    // Hiding uses INVISIBLE, so the end button keeps its place and the bar does not shift.
    endView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }
}
