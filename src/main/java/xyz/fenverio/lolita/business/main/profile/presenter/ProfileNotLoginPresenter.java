/*
 * Shows or hides the profile page's login prompt to match the login state, checking on resume and
 * whenever the page becomes visible. A logout event forces the prompt visible. The logout listener
 * is registered in onCreate and each time the page is shown, and unregistered when the page hides
 * and in onDestroy.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileNotLoginViewProxy;

public class ProfileNotLoginPresenter extends BasePresenter<ProfileNotLoginViewProxy> {

  private IEventListener mLogoutEventListener = (eventName, data) -> handleLogoutEvent(
      eventName, data);

  public ProfileNotLoginPresenter(ProfileNotLoginViewProxy viewProxy) {
    super(viewProxy);
  }

  private boolean handleLogoutEvent(String eventName, Object data) {
    // Any event that reaches this listener shows the login view; the event name and data are not
    // checked.
    mView.setLoginViewVisible(true);
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLogoutEventListener);
  }


  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      if (LoginHelper.LoginManager.getInstance().isLoggedIn()) {
        mView.setLoginViewVisible(false);
      } else {
        mView.setLoginViewVisible(true);
      }
      EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLogoutEventListener);
    } else {
      EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLogoutEventListener);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLogoutEventListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (LoginHelper.LoginManager.getInstance().isLoggedIn()) {
      mView.setLoginViewVisible(false);
    } else {
      mView.setLoginViewVisible(true);
    }
  }

  public static void startLogin() {
    // This is static, so login can be started without a presenter instance. The page value 30210
    // and a null second argument are passed to the login manager as they are.
    LoginHelper.LoginManager.getInstance().startLogin(30210, null);
  }
}
