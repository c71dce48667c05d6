/*
 * Drives the home screen's lifecycle work. onCreate logs into IM, registers upload and login
 * listeners on EventPublish, logs launch timing, preloads the thumbnail fetcher, fetches a
 * deferred Facebook app link once, and binds or unbinds the QA service. onResume polls the
 * notification count, clears the cold-start flag and starts AppStateObserveService. onDestroy
 * unregisters exactly the listeners onCreate registered. State is shared across launches through
 * the key-value store reached via d, under cold_start_flag, notify_count,
 * notify_profile_dot_clicked and the app_link_info group.
 */
package xyz.fenverio.lolita.business.main.launcher.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.push.KwaiPush;
import com.facebook.applinks.AppLinkData;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.LaunchEvent;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.tencent.bugly.crashreport.CrashReport;
import com.yxcorp.gifshow.log.LogManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.frame.ThumbnailFetcher;
import xyz.fenverio.lolita.business.login.helper.LoginHelper.LoginManager;
import xyz.fenverio.lolita.business.main.im.helper.ImConversationHelper;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.main.launcher.apis.INotifyService;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.business.upload.service.apis.bean.UploadBean;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.qahelper.QAServiceManager;
import xyz.fenverio.lolita.framework.services.AppStateObserveService;

public class HomePresenter extends BasePresenter<HomeActivity> {
  /**
   * The listeners are kept in fields so onDestroy can pass unRegister the very objects that
   * onCreate registered.
   */
  private IEventListener<Object> mUploadEventListener = (s, obj) -> handleUploadEvent(s, obj);
  private IEventListener<UploadBean> mLoginEventListener = (s, obj) -> handleLoginEvent(s, obj);

  private INotifyService mNotifyService;

  private boolean isFromPush = false;

  public HomePresenter(HomeActivity target, boolean isFromPush) {
    super(target);
    mNotifyService = ApiFactory.create(getContext(), INotifyService.class);
    this.isFromPush = isFromPush;
  }

  /**
   * Every branch returns false.
   */
  private boolean handleUploadEvent(String event, Object object) {
    switch (event) {
      case "EVENT_UPLOAD_FILE_BEGIN":
        KwaiToast.info(getContext(), R.string.toast_upload_posting).show();
        break;
      case "EVENT_UPLOAD_FILE_SUCCESS":
        KwaiToast.success(getContext(), R.string.toast_upload_success).show();
        // On success the event payload's toString is taken as a file path and that file is
        // deleted; the delete result is ignored.
        File file = new File(object.toString());
        file.delete();
        break;
      case "EVENT_UPLOAD_FILE_FAILURE":
        KwaiToast.error(getContext(), R.string.toast_upload_failed).show();
        break;
      case "EVENT_UPLOAD_FILE_REFUSE":
        KwaiToast.error(getContext(), R.string.toast_can_not_upload_more_than_one_error).show();
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Login and logout take the same steps apart from the IM call, and KwaiAB is re-keyed to
   * whatever user id LoginManager reports after the change.
   */
  private static boolean handleLoginEvent(String event, UploadBean uploadBean) {
    switch (event) {
      case "EVENT_ON_LOGIN_SUCCESS":
        ImConversationHelper.ImManager.getInstance().login();
        KwaiPush.Holder.getInstance().refreshToken();
        KwaiAB.setUserId(LoginManager.getInstance().getUserId());
        break;
      case "EVENT_ON_LOGOUT_SUCCESS":
        ImConversationHelper.ImManager.getInstance().logout();
        KwaiPush.Holder.getInstance().refreshToken();
        KwaiAB.setUserId(LoginManager.getInstance().getUserId());
        break;
      default:
        break;
    }
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // 登陆im
    ImConversationHelper.ImManager.getInstance().login();

    // Each event registered here must have a matching unRegister in onDestroy.
    EventPublish.register("EVENT_UPLOAD_FILE_SUCCESS", mUploadEventListener);
    EventPublish.register("EVENT_UPLOAD_FILE_BEGIN", mUploadEventListener);
    EventPublish.register("EVENT_UPLOAD_FILE_FAILURE", mUploadEventListener);
    EventPublish.register("EVENT_UPLOAD_FILE_REFUSE", mUploadEventListener);
    EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLoginEventListener);
    EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLoginEventListener);

    // Read before onResume writes false to this key, so the value reflects what was stored before
    // this presenter's first resume.
    boolean isColdStart = StorageManager.getDefault().get("cold_start_flag", false);
    LaunchEvent coldStartParam = new LaunchEvent();
    // The source field is 6 for a push launch and 1 otherwise.
    coldStartParam.source = isFromPush ? 6 : 1;
    // ensureInit runs before launchElapsedTime is read so that the subtraction uses an initialised
    // start time.
    AppConfig.ensureInit(AppConfig.launchState);
    // Both values come from the monotonic clock, so a launch at 10000 ms and a first create at
    // 11500 ms gives 1500 ms, unaffected by wall-clock changes.
    coldStartParam.timeCost = SystemClock.elapsedRealtime() - AppConfig.launchElapsedTime;
    coldStartParam.cold = isColdStart;
    LogManager logManager = LogManager.getInstance();
    // The log task is queued on logManager's handler rather than run inline here.
    logManager.handler.post(() -> logManager.log(coldStartParam));

    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> preloadVideoEditor());

    // 获取 FacebookAppLinK Data
    if (StorageManager.of("app_link_info")
        .get("allow_to_fetch_app_link_data", true)) {
      // The allow flag defaults to true, so the first launch fetches; handleAppLinkData stores
      // false once a reply is handled, so later launches take the else branch.
      L.i("HomePresenter", "fetchFacebookAppLinkData");
      StorageManager.of("app_link_info").put("APP_LINK_LOG", "开始请求FacebookAppLinKData...");
      // The request timestamp is wall-clock milliseconds, so it can be compared with the receive
      // event's timestamp.
      Map map = Collections.singletonMap("timestamp", System.currentTimeMillis());
      KwaiEvent.getIns().trackEvent("media_source_campaign_request", map);
      AppLinkData.fetchDeferredAppLinkData(getContext(), (it) -> onAppLinkFetched(it));
    } else {
      L.i("HomePresenter", "标识关闭");
      StorageManager.of("app_link_info").put("APP_LINK_LOG", "标识关闭");
    }

    // Only debug builds or the test environment bind the QA service; every other build unbinds it
    // explicitly.
    if (AppConfig.isDebug() || AppConfig.isTestBuild()) {
      QAServiceManager.bindQAService();
    } else {
      QAServiceManager.unbindQAService();
    }
  }

  private static void preloadVideoEditor() {
    ThumbnailFetcher.init();
  }

  private void onAppLinkFetched(AppLinkData appLinkData) {
    // 这里需要切换到主线程
    new Handler(Looper.getMainLooper()).post(() -> handleAppLinkData(appLinkData));
  }

  /**
   * Runs on the main thread via onAppLinkFetched, and logs each outcome both to logcat and to the
   * APP_LINK_LOG entry.
   */
  private void handleAppLinkData(AppLinkData appLinkData) {
    try {
      L.i("HomePresenter", "facebook 返回了");
      StorageManager.of("app_link_info").put("APP_LINK_LOG", "FacebookAppLinKData 返回了");
      if (appLinkData == null) {
        L.i("HomePresenter", "appLinkData 为空");
        StorageManager.of("app_link_info").put("APP_LINK_LOG", "appLinkData 为空");
      } else {
        Uri uri = appLinkData.getTargetUri();
        if (uri == null) {
          L.i("HomePresenter", "uri 为空");
          StorageManager.of("app_link_info").put("APP_LINK_LOG", "uri 为空");
        } else {
          L.i("HomePresenter", "uri:" + uri.toString());

          StorageManager.of("app_link_info").put("APP_LINK_LOG", "uri:" + uri.toString());
          // The target URI is stored as a string under app_link_data, so it can be read from the
          // store after this handler returns.
          StorageManager.of("app_link_info").put("app_link_data", uri.toString());
          Map parameter = new HashMap();
          parameter.put("timestamp", "" + System.currentTimeMillis());
          parameter.put("url", uri.toString());
          KwaiEvent.getIns().trackEvent("media_source_campaign_receive", parameter);
        }
      }
      // Reached for null data, a null URI and a real URI alike, so a reply of any kind stops
      // future fetches; only an exception before this line leaves the flag set, and the next
      // launch then fetches again.
      StorageManager.of("app_link_info")
          .put("allow_to_fetch_app_link_data", false);
    } catch (Exception e) {
      e.printStackTrace();
      // The exception is logged and swallowed, so it never reaches the main looper.
      StorageManager.of("app_link_info").put("APP_LINK_LOG", "发生了异常:" + e.getMessage());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_UPLOAD_FILE_SUCCESS", mUploadEventListener);
    EventPublish.unRegister("EVENT_UPLOAD_FILE_BEGIN", mUploadEventListener);
    EventPublish.unRegister("EVENT_UPLOAD_FILE_FAILURE", mUploadEventListener);
    EventPublish.unRegister("EVENT_UPLOAD_FILE_REFUSE", mUploadEventListener);
    EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS", mLoginEventListener);
    EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLoginEventListener);

    // Unbound unconditionally, which also covers builds where onCreate only called unbind.
    QAServiceManager.unbindQAService();
  }

  @Override
  public void onResume() {
    super.onResume();

    // 首页不考虑cancel的能力
    mNotifyService.fetchNotifyCount(new IRpcService.Callback<NotifyCountBean>() {
      @Override
      public void onFailure(Exception e, NotifyCountBean response) {

      }

      @Override
      public void onSuccess(NotifyCountBean response) {
        // The stored count defaults to 0. With 3 stored and a reply of 5, the dot flag is reset, 5
        // is stored and the change is published; a reply of 3 does nothing.
        int currentCount = StorageManager.getDefault().get("notify_count", 0);
        if (currentCount != response.getCount()) {
          StorageManager.getDefault().put("notify_profile_dot_clicked", false);
          StorageManager.getDefault().put("notify_count", response.getCount());
          EventPublish
              .publish("EVENT_NOTICE_COUNT_HAS_CHANGE", response);
        }
      }

      @Override
      public void onComplete(boolean pageEnd) {

      }
    });

    // Cleared on every resume, so only the first onCreate after the flag is set to true sees a
    // cold start.
    StorageManager.getDefault().put("cold_start_flag", false);

    // 启动 service 可能失败
    try {
      Intent serviceIntent = new Intent(getContext(), AppStateObserveService.class);
      getContext().startService(serviceIntent);
    } catch (Exception e) {
      // The background state and activity stack are logged to help explain the failure, and the
      // exception goes to CrashReport instead of propagating, so onResume still completes.
      L.e("startService", "app是否在后台:" + ActivityStack.isBackground()
          + "activity堆栈:" + ActivityStack.logStack());
      CrashReport.postCatchedException(e);
    }
  }
}
