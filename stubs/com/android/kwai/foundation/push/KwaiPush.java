/*
 * Stand-in of the KwaiPush SDK (push services are not rebuilt), written from its callers. It keeps
 * the config and handler it is given and shows, as notifications, the messages that the app
 * broadcasts with "kwai.intent.action.PROCESS_PUSH". A notification's tap is the handler's intent
 * for the message's uri with the message's id ("message_id") and the broadcast's provider
 * ("provider"), in a PendingIntent of its own (request code: the notification's id).
 */
package com.android.kwai.foundation.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.android.kwai.foundation.push.handler.PushHandler;
import com.android.kwai.foundation.push.model.bean.PushMessage;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public final class KwaiPush {
    public static final String ACTION_PROCESS_PUSH = "kwai.intent.action.PROCESS_PUSH";
    private static final KwaiPush INSTANCE = new KwaiPush();
    private Config mConfig;
    private PushHandler mHandler;

    public Config getConfig() {
        return mConfig;
    }

    public PushHandler getPushHandler() {
        return mHandler;
    }

    /** Times the push token was registered again (after a login or logout). */
    public int tokenRefreshCount;

    public void refreshToken() {
        tokenRefreshCount++;
    }

    public void init(final Context context, Config config, PushHandler handler) {
        mConfig = config;
        mHandler = handler;
        IntentFilter filter = new IntentFilter(ACTION_PROCESS_PUSH);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ArrayList<PushMessage> messages =
                        intent.getParcelableArrayListExtra("kwai.intent.extra.PUSH_MESSAGE");
                if (messages != null && mConfig.isPushEnabled()) {
                    for (PushMessage message : messages) {
                        show(context, message, intent.getStringExtra("kwai.intent.extra.PUSH_PROVIDE"));
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void show(Context context, PushMessage message, String provider) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = mHandler.getNotificationId(message.getId().hashCode(), message);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                mHandler.createIntent(message.getUri()).putExtra("provider", provider)
                        .putExtra("message_id", message.getId()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new android.app.Notification.Builder(context, "push")
                : new android.app.Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    public static final class Holder {
        private Holder() {}

        public static KwaiPush getInstance() {
            return INSTANCE;
        }
    }

    public abstract static class Config {
        public abstract boolean isPushEnabled();

        public abstract boolean isMessagePushEnabled();

        public abstract boolean isContentPushEnabled();

        public abstract String getServerUrl();

        public abstract OkHttpClient.Builder getHttpConfig();

        public abstract String getDeviceId();

        public abstract String getClientVersion();

        public abstract Class<?> getLauncherActivity();
    }
}
