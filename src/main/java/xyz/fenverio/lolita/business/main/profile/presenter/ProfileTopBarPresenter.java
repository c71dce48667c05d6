/*
 * Controls the profile top bar through event listeners. Login shows the bar's end view. Logout
 * hides it and removes the stored notification dot and count keys. A notice-count change sets the
 * message count on the bar's adapter, and a title event sets the title text. All four listeners
 * are registered in onCreate, which also sets the end view from the current login state, and they
 * are unregistered in onDestroy. On resume, a logged-out user gets an empty title.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.event.UnConsumedEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileTopBarViewProxy;
import xyz.fenverio.lolita.framework.widge.topbar.callback.TopBarCallback;

public class ProfileTopBarPresenter extends BasePresenter<ProfileTopBarViewProxy> implements
    TopBarCallback {

  private UnConsumedEventListener mLogoutListener =
      new UnConsumedEventListener() {
        @Override
        public void onUnconsumedEvent(String eventName, Object data) {
          mView.setEndViewVisible(false);
          // Both stored notification keys are removed on logout, so neither value remains for the
          // next login.
          StorageManager.getDefault().remove("notify_profile_dot_clicked");
          StorageManager.getDefault().remove("notify_count");
        }
      };

  private UnConsumedEventListener mLoginListener =
      new UnConsumedEventListener() {
        @Override
        public void onUnconsumedEvent(String eventName, Object data) {
          mView.setEndViewVisible(true);
        }
      };
  private UnConsumedEventListener<NotifyCountBean> mNotifyCountListener;
  /**
   * Unlike the other three listeners, this one is a plain IEventListener that returns true; its
   * data is cast to String, so a payload of any other non-null type throws ClassCastException.
   */
  private IEventListener mOnTitleContentChangeListener;

  public ProfileTopBarPresenter(ProfileTopBarViewProxy viewProxy) {
    super(viewProxy);
    mOnTitleContentChangeListener =
        (eventName, data) -> {
          this.setTitleContent((String) data);
          return true;
        };
    mNotifyCountListener =
        new UnConsumedEventListener<NotifyCountBean>() {
          @Override
          public void onUnconsumedEvent(String eventName,
              NotifyCountBean notifyCountBean) {
            // The count goes to the adapter unchanged, with no range check, so zero or negative
            // values reach setMsgCount.
            int count = notifyCountBean.getCount();
            mView.mTopBarAdapter.setMsgCount(count);
          }
        };
  }

  @Override
  public void setTitleContent(String titleText) {
    // Both the title event and onResume route through this TopBarCallback method, so all title
    // changes reach the adapter through updateAdapterData.
    mView.updateAdapterData(titleText);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLogoutListener);
    EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLoginListener);
    EventPublish.register("EVENT_NOTICE_COUNT_HAS_CHANGE", mNotifyCountListener);
    EventPublish.register("EVENT_PROFILE_CHANGE_TITLE_CONTENT",
        mOnTitleContentChangeListener);
    // The end view's initial state is set here, because the login and logout listeners react only
    // to events published after registration.
    mView.setEndViewVisible(LoginHelper.LoginManager.getInstance().isLoggedIn());
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLogoutListener);
    EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS", mLoginListener);
    EventPublish.unRegister("EVENT_NOTICE_COUNT_HAS_CHANGE", mNotifyCountListener);
    EventPublish.unRegister("EVENT_PROFILE_CHANGE_TITLE_CONTENT",
        mOnTitleContentChangeListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (LoginHelper.LoginManager.getInstance().isLoggedIn()) {
      // When logged in, the state is only logged and the title is left as it is.
      L.i("Profile", "登录");
    } else {
      L.i("Profile", "没登录");
      // When logged out, the title is set to empty, replacing any title set by an earlier event.
      setTitleContent("");
    }
  }

}
