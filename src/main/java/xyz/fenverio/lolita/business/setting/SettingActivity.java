/*
 * Hosts the settings screen and builds it from view proxy and presenter pairs, one pair per row of
 * the settings layout. Each view proxy is bound by the activity and a container id from
 * setting_activity_layout, and its presenter is built from that proxy. The activity itself serves
 * as the view for SettingPresenter. start opens the screen from any context.
 */
package xyz.fenverio.lolita.business.setting;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.setting.presenter.AboutPresenter;
import xyz.fenverio.lolita.business.setting.presenter.AutoPlayPresenter;
import xyz.fenverio.lolita.business.setting.presenter.ClearCachePresenter;
import xyz.fenverio.lolita.business.setting.presenter.DeleteUserPresenter;
import xyz.fenverio.lolita.business.setting.presenter.FeedbackPresenter;
import xyz.fenverio.lolita.business.setting.presenter.LogoutPresenter;
import xyz.fenverio.lolita.business.setting.presenter.SettingPresenter;
import xyz.fenverio.lolita.business.setting.presenter.SuperPresenter;
import xyz.fenverio.lolita.business.setting.viewproxy.AboutViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.AutoPlayViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.ClearCacheViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.DeleteUserViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.FeedbackViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.LogoutViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.SuperViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

public class SettingActivity extends AppBaseActivity implements IBaseView {
  public SettingActivity() {
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, SettingActivity.class);
    // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK; an
    // Activity context starts it in the caller's task.
    if (context instanceof Application) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  @Override
  public int getContentLayoutResId() {
    // Must contain every container id that initObjects passes to the view proxies.
    return R.layout.setting_activity_layout;
  }

  @Override
  public void initObjects() {
    // The activity implements IBaseView, so it acts as this presenter's view.
    SettingPresenter settingPresenter = new SettingPresenter(this);

    ReturnableTopBarViewProxy topBarViewProxy = new ReturnableTopBarViewProxy(this, R.id.setting_topbar);
    // The title is set on the proxy before its presenter is created.
    topBarViewProxy.setCenterTextRes(R.string.activity_label_setting);
    ReturnableTopBarPresenter topBarPresenter = new ReturnableTopBarPresenter(topBarViewProxy);

    // Each pair below follows the same pattern; none is kept in a field, so nothing in this class
    // refers to them after this method returns.
    AboutViewProxy aboutViewProxy = new AboutViewProxy(this, R.id.setting_about_btn);
    AboutPresenter aboutPresenter = new AboutPresenter(aboutViewProxy);

    LogoutViewProxy logoutViewProxy = new LogoutViewProxy(this, R.id.setting_logout_btn);
    LogoutPresenter logoutPresenter = new LogoutPresenter(logoutViewProxy);

    ClearCacheViewProxy clearCacheViewProxy = new ClearCacheViewProxy(this, R.id.setting_clear_cache);
    ClearCachePresenter clearCachePresenter = new ClearCachePresenter(clearCacheViewProxy);

    FeedbackViewProxy feedbackViewProxy = new FeedbackViewProxy(this, R.id.setting_feedback_btn);
    FeedbackPresenter feedbackPresenter = new FeedbackPresenter(feedbackViewProxy);

    SuperViewProxy superViewProxy = new SuperViewProxy(this, R.id.setting_super_btn);
    SuperPresenter superPresenter = new SuperPresenter(superViewProxy);

    AutoPlayViewProxy autoPlayViewProxy = new AutoPlayViewProxy(this, R.id.setting_auto_play_btn);
    AutoPlayPresenter autoPlayPresenter = new AutoPlayPresenter(autoPlayViewProxy);

    // The visibility of the delete-account row is decided later by its presenter on each resume.
    DeleteUserViewProxy deleteUserViewProxy = new DeleteUserViewProxy(this, R.id.setting_delete_user_btn);
    DeleteUserPresenter deleteUserPresenter = new DeleteUserPresenter(deleteUserViewProxy);

  }
}
