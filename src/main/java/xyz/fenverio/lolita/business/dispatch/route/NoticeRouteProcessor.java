/*
 * Route step for the notification page: for a logged-in user it stores the count of a new
 * NotifyCountBean and clears the profile dot flag. It publishes that same bean on
 * EVENT_NOTICE_COUNT_HAS_CHANGE and opens the Flutter notify page.
 */
package xyz.fenverio.lolita.business.dispatch.route;

import android.content.Context;
import android.os.Bundle;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.business.dispatch.route2.UiRouteProcessor;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

public final class NoticeRouteProcessor extends UiRouteProcessor {

  private static final String TAG = "NoticeUiRouteProcessor";

  public NoticeRouteProcessor(Bundle bundle) {
    super(null, bundle);
  }

  @Override
  public final void handleUi(Context context) {
    L.d(TAG, "onProcess() called with: context = [" + context + "]");
    // A logged-out user gets nothing opened; this step never sets mIntercepted nor calls
    // dispatchNext.
    if (!LoginHelper.Holder.getInstance().isLogin()) {
      L.e(TAG, "onProcess: hasn't login");
      return;
    }

    NotifyCountBean notifyCountBean = new NotifyCountBean();
    StorageManager.getDefault().putInt("notify_count", notifyCountBean.getCount());
    StorageManager.getDefault().putBoolean("notify_profile_dot_clicked", false);

    EventPublish.publish("EVENT_NOTICE_COUNT_HAS_CHANGE", notifyCountBean);

    KwaiFlutterActivity.start(context, "notify");
  }
}
