/*
 * Backs the launcher's message entry. findViews picks up the unread-count and notification-dot
 * text views. A click anywhere on the root view stores "notify_profile_dot_clicked" as true in
 * default storage, opens ImMessageActivity and registers the presenter's conversation-sync
 * listener. updateNotificationVisibility reads that same stored flag together with the presenter's
 * unread count, so after one click the dot stays hidden on every later update.
 */
package xyz.fenverio.lolita.business.main.home.launcher.viewproxy;

import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.IMessagePresenter;
import xyz.fenverio.lolita.business.main.im.ImMessageActivity;

public class IMessageViewProxy extends ViewProxy<IMessagePresenter, View> {

  public TextView mUnreadConversationCountTextView;

  public TextView mNotificationIconTextView;

  public IMessageViewProxy(BaseFragment fragment, int rootViewId) {
    super(fragment, rootViewId);
  }

  @Override
  public void findViews() {
    super.findViews();
    mUnreadConversationCountTextView =
        (TextView) findViewById(R.id.launcher_fragment_chat_message_count);
    mNotificationIconTextView = (TextView) findViewById(R.id.launcher_fragment_chat_notification);
  }

  @Override
  public void setListener() {
    super.setListener();
    // The whole root view is the click target, not just the dot or the count text.
    mView.setOnClickListener(this::onIconClick);
  }

  private void onIconClick(View view) {
    // The flag is written before the launch, so any visibility update that runs afterwards already
    // sees the dot as clicked.
    StorageManager.getDefault().putBoolean("notify_profile_dot_clicked", true);
    ImMessageActivity.launch(mPresenter.getContext());
    EventPublish.register("EVENT_IM_CONVERSATION_SYNC_FINISH", mPresenter.mImConversationSyncListener);
  }

  public final void updateNotificationVisibility() {
    // INVISIBLE rather than GONE, so the count view still keeps its layout space.
    mUnreadConversationCountTextView.setVisibility(View.INVISIBLE);
    // The dot shows only while it was never clicked and there are unread conversations
    mNotificationIconTextView.setVisibility(
        (StorageManager.getDefault().getBoolean("notify_profile_dot_clicked", false)
            || IMessagePresenter.getUnreadConversationCount() <= 0) ? View.INVISIBLE : View.VISIBLE);
  }
}
