/*
 * The conversation rows: the other user's head and name, the last message, its time and the
 * unread count. A tap logs the click and opens the single chat with that user.
 */
package xyz.fenverio.lolita.business.main.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.logger.ImMessageEvents;
import xyz.fenverio.lolita.business.main.im.model.ImConversationItem;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationListPresenter;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

public class ImConversationListAdapter
    extends KwaiRecyclerAdapter<KwaiViewHolder, Object, ImConversationItem, Object> {
  private final Context mContext;
  private final ImConversationListPresenter mPresenter;

  public ImConversationListAdapter(Context context, ImConversationListPresenter presenter) {
    mContext = context;
    mPresenter = presenter;
  }

  @Override
  public KwaiViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
    return new KwaiViewHolder(parent, R.layout.im_conversation_item_layout);
  }

  @Override
  public void onBindInnerItemItemViewHolder(KwaiViewHolder holder, int position, int innerPosition,
      ImConversationItem item) {
    // A recycled row can still hold a horizontal offset from an earlier slide of its container, so
    // it is put back at 0 before reuse.
    holder.itemView.findViewById(R.id.im_message_conversation_container).setTranslationX(0);
    // The avatar is loaded from item.avatar as it is, with no URL building.
    KwaiImg.with(mContext).load(item.avatar).into((KwaiImageView) holder.findViewById(R.id.im_conversation_avatar));
    ((TextView) holder.findViewById(R.id.im_conversation_name))
        .setText(TextUtils.isEmpty(item.name) ? "----" : item.name);
    ((TextView) holder.findViewById(R.id.im_conversation_text)).setText(item.lastText);
    ((TextView) holder.findViewById(R.id.im_conversation_time)).setText(item.lastTime == 0 ? ""
        : DateUtils.getRelativeTimeSpanString(item.lastTime).toString());
    // An unread count of 0 or less hides the badge. 150 shows "99+" and 7 shows "7".
    TextView unread = holder.findViewById(R.id.im_conversation_unread);
    unread.setVisibility(item.unreadCount > 0 ? View.VISIBLE : View.GONE);
    unread.setText(item.unreadCount > 99 ? "99+" : String.valueOf(item.unreadCount));
    // The listener captures this binding's item, and rebinding the recycled holder replaces it, so
    // a tap always opens the row currently shown.
    holder.itemView.setOnClickListener(v -> openChat(item));
  }

  private void openChat(ImConversationItem item) {
    // The click is logged before the chat opens, keyed by the conversation target.
    ImMessageEvents.reportNormalClick(item.target);
    Map<String, String> params = new HashMap<>();
    params.put("targetId", item.target);
    params.put("targetUserName", item.name);
    // targetId and targetUserName are always put, while targetUserAvatar is added only when an
    // avatar exists.
    if (item.avatar != null) {
      params.put("targetUserAvatar", item.avatar);
    }
    // The chat starts from the presenter's context under the route "chat_single", with the params
    // map as its arguments.
    KwaiFlutterActivity.start(mPresenter.getContext(), "chat_single", params);
  }
}
