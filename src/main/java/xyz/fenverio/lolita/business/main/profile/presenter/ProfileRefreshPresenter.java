/*
 * Drives the profile pull-to-refresh. refresh publishes a profile refresh event, logs the
 * pull-down and clears the refreshing indicator one second later on the main thread. It runs after
 * a successful upload event and whenever the page is shown while the user is logged in. The upload
 * listener is registered in onCreate and unregistered in onDestroy.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import android.os.Handler;
import android.os.Looper;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileRefreshViewProxy;

public class ProfileRefreshPresenter extends BasePresenter<ProfileRefreshViewProxy> {

  public int mUserInfoHeight = 0;
  public boolean mOldTitleState = false;
  private IEventListener mUploadEventListener = (eventName, data) -> handleUploadEvent(eventName,
      data);
  private Handler mUiHandler;

  public ProfileRefreshPresenter(ProfileRefreshViewProxy viewProxy) {
    super(viewProxy);
    // The handler is bound to the main looper, so hideRefreshing runs on the UI thread whichever
    // thread calls refresh.
    mUiHandler = new Handler(Looper.getMainLooper());
  }

  private boolean handleUploadEvent(String eventName, Object data) {
    if (eventName.equals("EVENT_UPLOAD_FILE_SUCCESS")) {
      refresh();
    }
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_UPLOAD_FILE_SUCCESS", mUploadEventListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_UPLOAD_FILE_SUCCESS", mUploadEventListener);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      if (LoginHelper.LoginManager.getInstance().isLoggedIn()) {
        refresh();
      }
    }
  }

  public final void refresh() {
    EventPublish.publish("EVENT_PROFILE_REFRESH");
    // The indicator is cleared on a fixed 1000 ms timer, not when the refresh finishes; each call
    // to refresh posts its own delayed hide.
    mUiHandler.postDelayed(this::hideRefreshing, 1000);
    ProfileHelper.logPullDown();
  }

  private void hideRefreshing() {
    // mView is the view proxy, and its own mView is the refresh widget whose spinner is stopped.
    mView.mView.setRefreshing(false);
  }
}
