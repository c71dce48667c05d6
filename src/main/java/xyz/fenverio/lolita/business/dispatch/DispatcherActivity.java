/*
 * Entry activity that turns a push click, an app link or a view intent into a target address and
 * routes it through a chain of UiRouteProcessor steps. parseBundle picks the address and reports a
 * push click. initObjects falls back to the intent data and builds the chain with
 * initRouterProcessor. It then starts the chain or, when none can be built, opens SplashActivity
 * and finishes. Any built chain starts with HomeRouteProcessor, and its mNextProcessor is the
 * page-specific step. The activity finishes when EVENT_DISPATCHER_END_EVENT is published, and on
 * destroy it unregisters and resets the chain head.
 */
package xyz.fenverio.lolita.business.dispatch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.AppLinks;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.push.KwaiPush;
import com.android.kwai.foundation.push.statistic.ClickStatisticCallback;
import com.android.kwai.foundation.push.statistic.PushStatisticManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.dispatch.route.DetailRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.route.HomeRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.route.NoticeRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.route.SingleChatRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.route.WebRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.route2.UiRouteProcessor;
import xyz.fenverio.lolita.business.dispatch.args.DispatchArgs;
import xyz.fenverio.lolita.business.splash.SplashActivity;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class DispatcherActivity extends AppBaseActivity implements IEventListener {

  private static final String TAG = "DispatcherActivity";
  private static final String EVENT_DISPATCHER_END_EVENT = "EVENT_DISPATCHER_END_EVENT";

  /**
   * Target address: set from the uri extra on a push click, from the app link target, or from the
   * intent data in initObjects. It is null when none of these supplies one.
   */
  private String uri;
  private UiRouteProcessor routerProcessor;
  private Bundle bundle;

  @Override
  public void parseBundle(Bundle bundle) {
    L.d(TAG, "parseBundle() called with: bundle = [" + bundle + "]");
    try {
      super.parseBundle(bundle);
      // With no extras, uri stays null, so initObjects can still take it from the intent data.
      if (bundle == null) {
        L.w(TAG, "parseBundle: bundle is null!");
        return;
      }
      this.bundle = bundle;
      // A push click wins over app link data: the address comes from the uri extra, and the click
      // is reported here.
      if (bundle.getBoolean("is_from_push")) {
        uri = bundle.getString("uri");
        L.d(TAG, "statisticPushClicked() called with: bundle = [" + bundle + "]");
        KwaiPush.Holder.getInstance().getPushHandler().handleClick();
        L.d("KwaiPush", "onNotificationClicked() called with: bundle = [" + bundle + "]");
        PushStatisticManager statisticManager = PushStatisticManager.Holder.getInstance();
        L.d("PushStatisticManager", "logMessageClicked() called with: bundle = [" + bundle + "]");
        if (bundle == null) {
          L.e("PushStatisticManager", "logMessageClicked: message is null");
          return;
        }
        statisticManager.ensureInit();
        String provider = bundle.getString("provider");
        String messageId = bundle.getString("message_id");
        String serverKey = bundle.getString("server_key");
        // A click without a message id sends no statistic, but uri is already set, so routing
        // still goes ahead.
        if (TextUtils.isEmpty(messageId)) {
          L.e("PushStatisticManager", "logMessageClicked: messageId is null!");
          return;
        }
        Map<String, Object> params = new HashMap<>();
        // A missing provider or server key becomes an empty string, so all four keys are always
        // sent; a push without a provider sends provider as an empty string.
        params.put("provider", TextUtils.isEmpty(provider) ? "" : provider);
        params.put("message_id", messageId);
        params.put("server_key", TextUtils.isEmpty(serverKey) ? "" : serverKey);
        params.put("startup_source", "");
        statisticManager.statisticService.clickEventStatistic(params,
            new ClickStatisticCallback(statisticManager));
      } else if (bundle.containsKey("al_applink_data")) {
        // The app link target is also saved under app_link_data in the app_link_info storage; when
        // the intent carries no target, uri stays null.
        Uri uri = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (uri != null) {
          L.i(TAG, "AppLinks uri:" + uri.toString());
          this.uri = uri.toString();
          StorageManager.getStorage("app_link_info").putString("app_link_data", this.uri);
        }
      }
    } catch (Exception e) {
      // Any exception while reading the extras ends the activity.
      finish();
    }
  }

  @Override
  public int getContentLayoutResId() {
    // With no layout id and an empty inflateContentView, the activity inflates no content of its
    // own.
    return 0;
  }

  @Override
  public void inflateContentView() {

  }

  @Override
  public void initData() {
    // Registered here and removed in onDestroy; onEvent finishes the activity for any event
    // delivered, ignoring its type and data.
    EventPublish.register(EVENT_DISPATCHER_END_EVENT, this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister(EVENT_DISPATCHER_END_EVENT, this);
    if (routerProcessor != null) {
      routerProcessor.onReset();
    }
  }

  @Override
  public void finish() {
    try {
      super.finish();
      // Zero animations make the activity close without a transition; exceptions from finishing
      // are ignored.
      overridePendingTransition(0, 0);
    } catch (Exception e) {
    }
  }

  @Override
  public boolean onEvent(String eventType, Object data) {
    finish();
    return true;
  }

  @Override
  public void initObjects() {
    // The intent data is only a fallback when parseBundle left uri null, as for a plain view
    // intent with no push or app link extras.
    if (uri == null && getIntent().getData() != null) {
      uri = getIntent().getData().toString();
    }
    initRouterProcessor();
    if (routerProcessor == null) {
      L.d(TAG, "initRouterProcessor: routerProcessor is null!");
      goOn();
    } else {
      routerProcessor.process(this);
    }
  }

  /**
   * Builds the chain from uri. Scheme lol, host work and path 42 give Home then Detail with
   * segments [42]. Any scheme other than lol or catus gives Home then Web with the whole address.
   * Host home or an unknown host leaves Home alone. An empty address, scheme or host gives null.
   */
  private void initRouterProcessor() {
    L.d(TAG, "initRouterProcessor() called");
    DispatchArgs factory = new DispatchArgs();
    L.d("UiRouteProcessorFactory", "createProcessor() called with: uri = [" + uri + "]");
    UiRouteProcessor processor = null;
    if (TextUtils.isEmpty(uri)) {
      L.e("UiRouteProcessorFactory", "createProcessor: uri is empty!");
    } else {
      factory.bundle = bundle;
      Uri parsedUri = Uri.parse(uri);
      if (TextUtils.isEmpty(parsedUri.getScheme())) {
        L.e("UiRouteProcessorFactory", "createProcessor: scheme is empty!");
      } else if (TextUtils.isEmpty(parsedUri.getHost())) {
        L.e("UiRouteProcessorFactory", "createProcessor: host is empty!");
      } else {
        List<String> pathSegments = parsedUri.getPathSegments();
        processor = new HomeRouteProcessor(factory.bundle);
        if (!"lol".equals(parsedUri.getScheme()) && !"catus".equals(parsedUri.getScheme())) {
          processor.mNextProcessor = new WebRouteProcessor(parsedUri.toString(), factory.bundle);
        } else {
          String host = parsedUri.getHost();
          L.d("UiRouteProcessorFactory",
              "createProcessorWithTargetPage() called with: page = [" + host + "], params = ["
                  + pathSegments + "]");
          // host is non-empty here, so the switch cannot meet null.
          switch (host) {
            case "work":
              processor.mNextProcessor = new DetailRouteProcessor(pathSegments, factory.bundle);
              break;
            case "notifications":
              processor.mNextProcessor = new NoticeRouteProcessor(factory.bundle);
              break;
            case "singlechat":
              processor.mNextProcessor = new SingleChatRouteProcessor(pathSegments, factory.bundle);
              break;
            case "home":
            default:
              // the home processor alone covers these pages
              break;
          }
        }
      }
    }
    routerProcessor = processor;
  }

  private void goOn () {
    L.d(TAG, "goOn() called");
    Intent intent = new Intent(this, SplashActivity.class);
    // NEW_TASK is set, and only the is_from_push flag is copied, not the other extras.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (bundle != null) {
      intent.putExtra("is_from_push", bundle.getBoolean("is_from_push"));
    }
    startActivity(intent);
    finish();
  }

}
