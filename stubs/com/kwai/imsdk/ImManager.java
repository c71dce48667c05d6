/*
 * Stand-in of the IM SDK's ImManager, written from its callers. The messaging server it is the
 * client of cannot be had, so the server is kept here, in memory: every user's conversations, most
 * recent first, and their messages. login starts a session for one user and logout ends it; only
 * the session user's conversations can be fetched or deleted, and only its listeners hear changes.
 * deliver is the server taking a message from one user to another: the receiver's conversation
 * with the sender is added or moved to the top and its unread count raised, the sender's is added
 * or moved too. Results and listeners run on the main thread.
 */
package com.kwai.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.kwai.imsdk.msg.KwaiMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImManager {
    public static final int CHANGE_ADD = 1;
    public static final int CHANGE_UPDATE = 2;
    public static final int CHANGE_DELETE = 3;
    public static final int ERROR_NOT_LOGGED_IN = 1000;
    private static final ImManager INSTANCE = new ImManager();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, List<ImConversation>> mConversations = new HashMap<>();
    private final Map<String, List<KwaiMsg>> mMessages = new HashMap<>();
    private final List<OnConversationChangeListener> mConversationListeners = new CopyOnWriteArrayList<>();
    private final List<OnKwaiMessageChangeListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private String mUserId;
    private long mNextId = 1;

    public static ImManager getInstance() {
        return INSTANCE;
    }

    public synchronized void login(String userId) {
        mUserId = userId;
    }

    public synchronized void logout() {
        mUserId = null;
    }

    /** The session user, null when no session is open. */
    public synchronized String getUserId() {
        return mUserId;
    }

    public void fetchConversations(final ImResultCallback<List<ImConversation>> callback) {
        final List<ImConversation> result;
        synchronized (this) {
            if (mUserId == null) {
                result = null;
            } else {
                result = new ArrayList<>();
                for (ImConversation c : conversationsOf(mUserId)) {
                    result.add(c.copy());
                }
            }
        }
        mMain.post(() -> {
            if (result == null) {
                callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
            } else {
                callback.onSuccess(result);
            }
        });
    }

    public void deleteConversation(String conversationId) {
        synchronized (this) {
            if (mUserId == null || conversationId == null) {
                return;
            }
            Iterator<ImConversation> it = conversationsOf(mUserId).iterator();
            while (it.hasNext()) {
                if (conversationId.equals(it.next().conversationId)) {
                    it.remove();
                    mMessages.remove(mUserId + "/" + conversationId);
                    notifyConversations(mUserId, true);
                    return;
                }
            }
        }
    }

    /** The server passes a message from sender to receiver; returns it as the receiver gets it. */
    public KwaiMsg deliver(String sender, String receiver, String text) {
        synchronized (this) {
            long time = System.currentTimeMillis();
            long id = mNextId++;
            KwaiMsg sent = new KwaiMsg(id, sender, receiver, text, time, KwaiMsg.STATE_SENT);
            KwaiMsg received = new KwaiMsg(id, sender, receiver, text, time, KwaiMsg.STATE_RECEIVED);
            boolean added = put(sender, receiver, sent, false);
            notifyConversations(sender, added);
            added = put(receiver, sender, received, true);
            notifyConversations(receiver, added);
            if (receiver.equals(mUserId)) {
                final List<KwaiMsg> list = Collections.singletonList(received);
                mMain.post(() -> {
                    for (OnKwaiMessageChangeListener l : mMessageListeners) {
                        l.onKwaiMessageChanged(CHANGE_ADD, list);
                    }
                });
            }
            return received;
        }
    }

    public void addConversationChangeListener(OnConversationChangeListener listener) {
        if (!mConversationListeners.contains(listener)) {
            mConversationListeners.add(listener);
        }
    }

    public void removeConversationChangeListener(OnConversationChangeListener listener) {
        mConversationListeners.remove(listener);
    }

    public void addMessageChangeListener(OnKwaiMessageChangeListener listener) {
        if (!mMessageListeners.contains(listener)) {
            mMessageListeners.add(listener);
        }
    }

    public void removeMessageChangeListener(OnKwaiMessageChangeListener listener) {
        mMessageListeners.remove(listener);
    }

    /** Adds msg to owner's conversation with target, moved to the top; true when it is new. */
    private boolean put(String owner, String target, KwaiMsg msg, boolean unread) {
        List<ImConversation> list = conversationsOf(owner);
        ImConversation c = find(owner, target);
        boolean added = c == null;
        if (added) {
            c = new ImConversation(target);
        } else {
            list.remove(c);
        }
        list.add(0, c);
        c.lastMessage = msg;
        if (unread) {
            c.unreadCount++;
        }
        messagesOf(owner, target).add(msg);
        return added;
    }

    private ImConversation find(String owner, String target) {
        for (ImConversation c : conversationsOf(owner)) {
            if (c.target.equals(target)) {
                return c;
            }
        }
        return null;
    }

    private List<ImConversation> conversationsOf(String owner) {
        List<ImConversation> list = mConversations.get(owner);
        if (list == null) {
            mConversations.put(owner, list = new ArrayList<>());
        }
        return list;
    }

    private List<KwaiMsg> messagesOf(String owner, String target) {
        String key = owner + "/" + target;
        List<KwaiMsg> list = mMessages.get(key);
        if (list == null) {
            mMessages.put(key, list = new ArrayList<>());
        }
        return list;
    }

    private void notifyConversations(String owner, final boolean listChanged) {
        if (!owner.equals(mUserId)) {
            return;
        }
        mMain.post(() -> {
            for (OnConversationChangeListener l : mConversationListeners) {
                if (listChanged) {
                    l.onConversationListChanged();
                } else {
                    l.onConversationChanged();
                }
            }
        });
    }
}
