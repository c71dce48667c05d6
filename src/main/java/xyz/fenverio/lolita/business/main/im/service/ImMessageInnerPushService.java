/*
 * Turns incoming IM messages into local push notifications while the app is in the background.
 * scheduleNotification filters the messages on the caller's thread and starts this service with
 * the senders' ids. onStartCommand hands each batch to PushHandler on a private HandlerThread,
 * which fetches every sender's profile synchronously, builds PushMessage objects and broadcasts
 * them to this package's PROCESS_PUSH receiver. When a start intent asks for it on Android N and
 * later, the service stays in the foreground until the worker queue is idle after a batch. Each
 * stage re-checks the background state and drops its remaining work once the app is in front.
 */
package xyz.fenverio.lolita.business.main.im.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.xuhao.android.lib.ContextProvider;
import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.network.SyncResult;
import com.android.kwai.foundation.push.channels.PushChannel;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.google.gson.Gson;
import com.kwai.imsdk.msg.KwaiMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.im.helper.ImPushHelper;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.main.profile.apis.IProfileService;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.data.ResourceUtils;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.net.ApiFactory;

public class ImMessageInnerPushService extends Service {

  /**
   * Intent extra carrying the sender ids from scheduleNotification to onStartCommand.
   */
  private static final String SENDER_LIST = "EXTRA_SENDER_LIST";

  /**
   * Written in onCreate and read from the main thread, including code posted by the worker;
   * volatile makes the writes visible across threads.
   */
  private volatile Looper serviceLooper;
  private volatile PushHandler workHandler;

  /**
   * Only change types 1 and 2 are considered, and only messages that are non-null, have a non-zero
   * id, a state of 3 and a sender. Senders are not deduplicated: three messages from one sender
   * give three entries, later three profile fetches and three notifications.
   */
  public static void scheduleNotification(int changeType, List<KwaiMsg> kwaiMsgs) {
    L.i("ImMessagePushService", "tryScheduleNotification: " + changeType);

    if (!ActivityStack.isBackground()) {
      L.e("ImMessagePushService", "only notify while Background!");
      return;
    }

    if (changeType != 1 && changeType != 2) {
      L.e("ImMessagePushService", "changeType no need notify!");
      return;
    }

    ArrayList<String> senderList = new ArrayList<>();

    for (KwaiMsg kwaiMsg : kwaiMsgs) {
      // Checked per message, so a switch to the foreground mid-loop drops the whole batch, not
      // just the rest.
      if (!ActivityStack.isBackground()) {
        L.e("ImMessagePushService", "only notify while Background!");
        return;
      }

      if (kwaiMsg == null) {
        L.e("ImMessagePushService", "scheduleNotification: kwaiMsg null!");
        continue;
      }
      if (kwaiMsg.getId() == 0) {
        L.e("ImMessagePushService", "scheduleNotification: kwaiMsg id 0!");
        continue;
      }
      if (kwaiMsg.getMessageState() != 3) {
        L.e("ImMessagePushService", "scheduleNotification: kwaiMsg not RECEIVED!");
        continue;
      }
      if (TextUtils.isEmpty(kwaiMsg.getSender())) {
        L.e("ImMessagePushService", "scheduleNotification: kwaiMsg no sender!");
        continue;
      }

      senderList.add(kwaiMsg.getSender());
    }

    if (senderList.isEmpty()) {
      return;
    }

    Context context = ContextProvider.getContext();
    Intent intent = new Intent(context, ImMessageInnerPushService.class);
    intent.putStringArrayListExtra(SENDER_LIST, senderList);

    // startService can throw when the platform refuses a start from the background; the error is
    // only logged and these senders are lost.
    try {
      context.startService(intent);
      L.d("ImMessagePushService", "startService");
    } catch (Exception e) {
      L.e("ImMessagePushService", "startService", e);
    }
  }

  public static void stopService() {
    try {
      Context context = ContextProvider.getContext();
      context.stopService(new Intent(context, ImMessageInnerPushService.class));
    } catch (Exception e) {
      e.printStackTrace();
      L.e("ImMessagePushService", "stopService: ", e);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // A dedicated thread keeps the blocking profile requests off the main thread and handles
    // batches one at a time in arrival order.
    HandlerThread thread = new HandlerThread("ImMessagePushService");
    thread.start();
    serviceLooper = thread.getLooper();
    workHandler = new PushHandler(serviceLooper);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Quitting the looper discards batches not yet handled.
    serviceLooper.quit();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, as after a sticky restart, or an intent without senders does no work.
    if (intent == null) {
      return START_STICKY_COMPATIBILITY;
    }
    ArrayList<String> senderList = intent.getStringArrayListExtra(SENDER_LIST);
    if (senderList == null || senderList.isEmpty()) {
      return START_STICKY_COMPATIBILITY;
    }

    Message msg = workHandler.obtainMessage();
    msg.obj = senderList;
    workHandler.sendMessage(msg);

    // Goes foreground at most once until stopForegroundIfIdle clears the flag, and only when the
    // start intent carries EXTRA_START_FOREGROUND, which scheduleNotification never sets.
    if (intent.getBooleanExtra("EXTRA_START_FOREGROUND", false) && !foregroundStarted &&
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      foregroundStarted = true;

      Intent homeIntent = new Intent(this, HomeActivity.class);
      homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      homeIntent.putExtra("is_from_push", true);
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across starts and
      // refreshes its extras.
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      // On O and later the channel must exist before the notification can post; minimum importance
      // with no badge, lights or vibration keeps it quiet.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        String id = "IM_PUSH_SERVICE_NOTIFICATION_CHANNEL_ID";
        NotificationChannel notificationChannel =
            new NotificationChannel(id, getString(R.string.push_notify_channel_notify), NotificationManager.IMPORTANCE_MIN);
        notificationChannel.setShowBadge(false);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
          notificationManager.createNotificationChannel(notificationChannel);
        }
      }
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
          "IM_PUSH_SERVICE_NOTIFICATION_CHANNEL_ID");
      builder.setContentIntent(contentIntent);
      builder.setOngoing(true);
      builder.setSmallIcon(R.drawable.notification_icon_small);
      builder.setPriority(NotificationCompat.PRIORITY_MIN);
      builder.setCategory("msg");
      builder.setContentTitle(AppConfig.getAppName())
          .setContentText(AppConfig.getAppName());
      // The notification id comes from the first sender of the batch only.
      startForeground(ImPushHelper.getNotificationId(senderList.get(0)), builder.build());
    }

    return START_STICKY_COMPATIBILITY;
  }


  /**
   * Set on the main thread in onStartCommand, read and cleared back on the main thread.
   */
  private volatile boolean foregroundStarted;

  @SuppressWarnings("ConstantConditions")
  final class PushHandler extends Handler {
    PushHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        ArrayList<String> senderList = (ArrayList<String>) msg.obj;
        if (senderList.isEmpty()) {
          return;
        }

        ArrayList<PushMessage> pushMessages = new ArrayList<>();
        for (String sender : senderList) {
          // A switch to the foreground during the blocking fetches drops the batch, including
          // messages already built.
          if (!ActivityStack.isBackground()) {
            L.e("ImMessagePushService", "only notify while Background!");
            return;
          }

          PushMessage pushMessage = buildPushMessage(sender);
          if (pushMessage != null) {
            pushMessages.add(pushMessage);
          }
        }

        if (pushMessages.isEmpty()) {
          return;
        }

        Intent processPushIntent = new Intent("kwai.intent.action.PROCESS_PUSH");
        // setPackage limits the broadcast to receivers in this app; it carries the messages plus
        // the provider name PushChannel.API.name.
        processPushIntent.setPackage(ContextProvider.getContext().getPackageName());

        processPushIntent.putParcelableArrayListExtra("kwai.intent.extra.PUSH_MESSAGE",
            pushMessages);
        processPushIntent.putExtra("kwai.intent.extra.PUSH_PROVIDE",
            PushChannel.API.name);

        ContextProvider.getContext().sendBroadcast(processPushIntent);
        L.i("ImMessagePushService", "sendBroadcast: im push");
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          // Posted to the main thread, where stopForegroundIfIdle keeps the service in the
          // foreground while another batch is already queued on the worker.
          new Handler(Looper.getMainLooper()).post(() -> {
            if (foregroundStarted) {
              stopForegroundIfIdle();
            }
          });
        }
      }
    }
  }

  private void stopForegroundIfIdle() {
    if (!serviceLooper.getQueue().isIdle()) {
      return;
    }
    // false keeps the notification shown while leaving the foreground state.
    stopForeground(false);
    foregroundStarted = false;
  }

  /**
   * Runs on the worker thread and blocks on syncFetchProfileUserInfo. Returns null when the app is
   * in front, the fetch fails, the profile lacks a user id, no user is logged in, or anything
   * throws.
   */
  private static PushMessage buildPushMessage(String sender) {
    try {
      ProfileBean.ProfileInfo profileInfo = null;

      if (!ActivityStack.isBackground()) {
        L.e("ImMessagePushService", "only notify while Background!");
      } else {
        IProfileService profileService = ApiFactory.create(ContextProvider.getContext(),
            IProfileService.class);
        SyncResult<ProfileBean> profileInfoSyncResult = profileService.syncFetchProfileUserInfo(sender);
        if (!profileInfoSyncResult.isSuccess()) {
          L.e("ImMessagePushService", "syncFetchProfileUserInfo failed!");
        } else {
          profileInfo = profileInfoSyncResult.getResult().getProfileInfo();
          if (profileInfo == null || TextUtils.isEmpty(profileInfo.getUserId())) {
            L.e("ImMessagePushService", "profileInfo error data!");
            profileInfo = null;
          }
        }
      }

      if (profileInfo == null) {
        return null;
      }

      if (!LoginHelper.LoginManager.getInstance().isLogin()) {
        L.e("ImMessagePushService", "not Login!");
        return null;
      }

      // The id joins the sender's and own user id with the current time: sender 42 and user 7 at
      // 1000 ms give "prm42_7_1000", so calls at different milliseconds get different ids.
      String id = "prm" + profileInfo.getUserId() + "_" + LoginHelper.LoginManager.getInstance().getUserId() + "_" + System.currentTimeMillis();
      String uri = new Uri.Builder().scheme("catus")
          .authority("singlechat")
          .appendPath(LoginHelper.LoginManager.getInstance().getUserId())
          .appendPath(new Gson().toJson(profileInfo))
          .build().toString();
      // A missing name is formatted as an empty string rather than "null".
      String body = ResourceUtils.getString(ContextProvider.getContext(), R.string.im_message_push_notice, profileInfo.getName() == null ? "" : profileInfo.getName());

      PushMessage pushMessage = new PushMessage();
      pushMessage.setMessageType(0);
      pushMessage.setStyle(2);
      pushMessage.setSkipFrequencyControl(Boolean.TRUE);
      pushMessage.setOfflineExpireMillis(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)); // 离线消息只保留一小时
      pushMessage.setId(id);
      pushMessage.setUri(uri);
      pushMessage.setTitle(AppConfig.getAppName());
      pushMessage.setBody(body);
      pushMessage.setSmallPicture(ImageUrls.getHeadUrl(profileInfo.getHead()));
      return pushMessage;
    } catch (Exception e) {
      L.e("ImMessagePushService", "showNotification", e);
    }

    return null;
  }
}
