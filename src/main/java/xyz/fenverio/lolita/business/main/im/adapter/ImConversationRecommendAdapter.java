/*
 * The horizontal strip of recommended users above the conversations: head and name of each (blank
 * placeholders until the first page arrives), and a loading footer while the footer data is true.
 * A tap asks the presenter to open the chat.
 */
package xyz.fenverio.lolita.business.main.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserBean;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRecommendPresenter;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * Rows are ImUserBean items and the footer data is a Boolean. The adapter keeps no list of its own
 * and only binds what KwaiRecyclerAdapter gives it.
 */
public class ImConversationRecommendAdapter
    extends KwaiRecyclerAdapter<KwaiViewHolder, Object, ImUserBean, Boolean> {
  private final ImConversationRecommendPresenter mPresenter;

  public ImConversationRecommendAdapter(ImConversationRecommendPresenter presenter) {
    mPresenter = presenter;
  }

  @Override
  public KwaiViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
    return new KwaiViewHolder(parent, R.layout.im_recommend_user_item_layout);
  }

  @Override
  public void onBindInnerItemItemViewHolder(KwaiViewHolder holder, int position, int innerPosition,
      ImUserBean user) {
    // The raw head value goes through ImageUrls.getHeadUrl before loading, and the load is tied to
    // the row's view, not to a context.
    KwaiImg.with(holder.itemView).load(ImageUrls.getHeadUrl(user.getHead()))
        .into((KwaiImageView) holder.findViewById(R.id.im_recommend_user_avatar));
    ((TextView) holder.findViewById(R.id.im_recommend_user_name)).setText(user.getName());
    // The captured user belongs to this binding, and opening the chat is left to the presenter.
    holder.itemView.setOnClickListener(v -> mPresenter.openChat(user));
  }

  @Override
  public KwaiViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
    // The footer is one row with its own layout, separate from the user rows.
    return new KwaiViewHolder(parent, R.layout.im_load_more_footer_layout);
  }

  @Override
  public void onBindFooterViewHolder(KwaiViewHolder holder, int position, int footerPosition,
      Boolean loading) {
    // Boolean.TRUE.equals shows the footer only for TRUE; FALSE or a null value hides it with
    // GONE, so it takes no space in the strip.
    holder.itemView.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE);
  }
}
