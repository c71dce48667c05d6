/*
 * Keeps the IM SDK's session in step with the app's login: login() opens it for the logged-in user
 * (on start, on EVENT_ON_LOGIN_SUCCESS, and whenever a screen prepares the IM layer) and logout()
 * ends it (on EVENT_ON_LOGOUT_SUCCESS) and publishes EVENT_IM_LOGOUT. After each sync of the
 * conversations (at login and on every change) it stores the unread conversation count, sets
 * IM_EVER_SEND_FLAG in "i_message" once the user has conversations, and publishes
 * EVENT_IM_CONVERSATION_SYNC_FINISH with the count. Received messages go to
 * ImMessageInnerPushService.scheduleNotification. One instance, reached as Holder, Instance and
 * ImManager.
 */
package xyz.fenverio.lolita.business.main.im.helper;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.imsdk.ImConversation;
import com.kwai.imsdk.ImResultCallback;
import com.kwai.imsdk.OnConversationChangeListener;
import com.kwai.imsdk.OnKwaiMessageChangeListener;
import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.im.service.ImMessageInnerPushService;

public final class ImConversationHelper implements OnConversationChangeListener, OnKwaiMessageChangeListener {
    private static final ImConversationHelper INSTANCE = new ImConversationHelper();
    private boolean mStarted;
    private int mUnreadConversationCount;

    private final IEventListener mLoginListener = (key, data) -> {
        if ("EVENT_ON_LOGIN_SUCCESS".equals(key)) {
            login();
        } else {
            logout();
        }
        return false;
    };

    public static final class Holder {
        public static ImConversationHelper getInstance() {
            return INSTANCE;
        }
    }

    public static final class ImManager {
        public static ImConversationHelper getInstance() {
            return INSTANCE;
        }
    }

    public static final class Instance {
        public static ImConversationHelper get() {
            return INSTANCE;
        }

        /** Opens the session for the logged-in user if none is open. */
        public static void prepare() {
            INSTANCE.login();
        }
    }

    private static com.kwai.imsdk.ImManager sdk() {
        return com.kwai.imsdk.ImManager.getInstance();
    }

    /** True while a session is open for the logged-in user. */
    public static boolean isImReady() {
        LoginHelper login = LoginHelper.Instance.get();
        return login.isLoggedIn() && login.getUserId().equals(sdk().getUserId());
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            sdk().addConversationChangeListener(this);
            sdk().addMessageChangeListener(this);
            EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLoginListener);
            EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLoginListener);
        }
        login();
    }

    public void login() {
        LoginHelper login = LoginHelper.Instance.get();
        if (!login.isLoggedIn() || isImReady()) {
            return;
        }
        sdk().login(login.getUserId());
        sync();
    }

    public void logout() {
        if (sdk().getUserId() == null) {
            return;
        }
        sdk().logout();
        mUnreadConversationCount = 0;
        EventPublish.publish("EVENT_IM_LOGOUT");
    }

    public int getUnreadConversationCount() {
        return mUnreadConversationCount;
    }

    private void sync() {
        sdk().fetchConversations(new ImResultCallback<List<ImConversation>>() {
            @Override
            public void onSuccess(List<ImConversation> conversations) {
                int unread = 0;
                for (ImConversation c : conversations) {
                    if (c.unreadCount > 0) {
                        unread++;
                    }
                }
                mUnreadConversationCount = unread;
                if (!conversations.isEmpty()) {
                    StorageManager.getInstance("i_message").putBoolean("IM_EVER_SEND_FLAG", true);
                }
                EventPublish.publish("EVENT_IM_CONVERSATION_SYNC_FINISH", unread);
            }

            @Override
            public void onError(int errCode, String msg) {
            }
        });
    }

    @Override
    public void onConversationChanged() {
        sync();
    }

    @Override
    public void onConversationListChanged() {
        sync();
    }

    @Override
    public void onKwaiMessageChanged(int changeType, List<KwaiMsg> messages) {
        ImMessageInnerPushService.scheduleNotification(changeType, messages);
    }
}
