/*
 * Backs the launcher's message entry: the dot follows the unread conversation count that each IM
 * conversation sync reports (EVENT_IM_CONVERSATION_SYNC_FINISH with the count as its data).
 */
package xyz.fenverio.lolita.business.main.home.launcher.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.IMessageViewProxy;

public class IMessagePresenter extends BasePresenter<IMessageViewProxy> {
  /**
   * Static, so the last reported count outlives this presenter and can be read through
   * getUnreadConversationCount without an instance. It starts at 0.
   */
  private static int sUnreadConversationCount;

  public final IEventListener<Object> mImConversationSyncListener = (event, data) -> {
    // An event whose data is not a Number keeps the old count but still refreshes the dot.
    if (data instanceof Number) {
      sUnreadConversationCount = ((Number) data).intValue();
    }
    // Each sync redraws the dot, and the view reads the count back through the static getter.
    mView.updateNotificationVisibility();
    return false;
  };

  public IMessagePresenter(IMessageViewProxy view) {
    super(view);
  }

  public static int getUnreadConversationCount() {
    return sUnreadConversationCount;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The dot is refreshed right after registering so that it shows a count stored by a sync that
    // finished before this presenter existed.
    EventPublish.register("EVENT_IM_CONVERSATION_SYNC_FINISH", mImConversationSyncListener);
    mView.updateNotificationVisibility();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The field is final, so unregistering uses the same listener instance that was registered.
    EventPublish.unRegister("EVENT_IM_CONVERSATION_SYNC_FINISH", mImConversationSyncListener);
  }
}
