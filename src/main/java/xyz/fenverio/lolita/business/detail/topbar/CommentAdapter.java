/*
 * The detail list: the work's counts as header (like, comments, download, share), the comments as rows
 * (like on tap, menu on long press) and a loading/empty footer. Every action goes to the presenter.
 */
package xyz.fenverio.lolita.business.detail.topbar;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.detail.apis.bean.FlagPair;
import xyz.fenverio.lolita.business.detail.presenter.DetailRecyclerPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailDownloadPermissionCallback;
import xyz.fenverio.lolita.business.detail.presenter.DetailSharePermissionCallback;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.CountFormatter;

/**
 * Judging by the bind methods, the header is bound from a Feed, each inner row from a comment, and
 * the footer from a FlagPair. Each section has its own layout.
 */
public class CommentAdapter extends KwaiRecyclerAdapter<KwaiViewHolder, Feed, CommentsBean.Comment, FlagPair> {
    private final DetailRecyclerPresenter mPresenter;

    public CommentAdapter(DetailRecyclerPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Returns the first comment of the first header feed. It returns null when there is no header,
     * when the feed has no comment list, or when that list is empty.
     */
    public CommentsBean.Comment getHotComment() {
        Feed feed = getHeaderDataList().isEmpty() ? null : getHeaderDataList().get(0);
        return feed == null || feed.getComments() == null || feed.getComments().isEmpty() ? null : feed.getComments().get(0);
    }

    @Override
    public KwaiViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new KwaiViewHolder(parent, R.layout.detail_comment_header_item);
    }

    @Override
    public KwaiViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new KwaiViewHolder(parent, R.layout.detail_comment_footer_item);
    }

    @Override
    public KwaiViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        return new KwaiViewHolder(parent, R.layout.detail_comment_item);
    }

    @Override
    public void onBindHeaderViewHolder(KwaiViewHolder holder, int position, int headerPosition, Feed feed) {
        TextView likeCount = holder.findViewById(R.id.detail_like_count);
        ImageView likeIv = holder.findViewById(R.id.detail_like_iv);
        // The icon and the count come from the feed bound here.
        likeIv.setImageResource(feed.getPhoto().liked ? R.drawable.ic_article_like : R.drawable.ic_article_unlike);
        likeCount.setText(CountFormatter.format(feed.getCount().likeCount));
        // The click passes mPresenter.mFeed, read at tap time, not the bound feed. The presenter
        // therefore acts on its current feed.
        likeIv.setOnClickListener(v -> mPresenter.onLikeClick(likeCount, likeIv, mPresenter.mFeed));
        ((TextView) holder.findViewById(R.id.detail_comment_count)).setText(CountFormatter.format(feed.getCount().commentCount));
        // Download and share both ask for WRITE_EXTERNAL_STORAGE. The view's context is cast to
        // BaseActivity, so a header shown in any other context throws ClassCastException on tap.
        // mFeed is read when the button is tapped.
        holder.findViewById(R.id.detail_download_btn).setOnClickListener(v -> mPresenter.requestPermission(
                new DetailDownloadPermissionCallback(mPresenter, (BaseActivity) v.getContext(), mPresenter.mFeed),
                Manifest.permission.WRITE_EXTERNAL_STORAGE));
        holder.findViewById(R.id.detail_share_btn).setOnClickListener(v -> mPresenter.requestPermission(
                new DetailSharePermissionCallback(mPresenter, (BaseActivity) v.getContext(), mPresenter.mFeed),
                Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Override
    public void onBindInnerItemItemViewHolder(KwaiViewHolder holder, int position, int innerPosition, CommentsBean.Comment comment) {
        ((TextView) holder.findViewById(R.id.detail_comment_name)).setText(comment.authorName);
        ((TextView) holder.findViewById(R.id.detail_comment_content)).setText(comment.content);
        ((TextView) holder.findViewById(R.id.detail_comment_like_count)).setText(CountFormatter.format(comment.likeCount));
        ImageView likeIv = holder.findViewById(R.id.detail_comment_like_iv);
        // The icon reflects comment.isLiked only as of this bind. It changes after a tap only when
        // the row is bound again.
        likeIv.setImageResource(comment.isLiked ? R.drawable.ic_article_like : R.drawable.ic_article_unlike);
        likeIv.setOnClickListener(v -> mPresenter.onCommentLikeClick(comment));
        // getAdapterPosition is read at press time and counts header rows too, unlike
        // innerPosition. The presenter's boolean answer tells whether the long press was consumed.
        holder.itemView.setOnLongClickListener(v -> mPresenter.onCommentLongClick(comment, holder.getAdapterPosition(), 0));
    }

    /**
     * The footer's root view is cast to TextView. The first flag wins: (true, any) shows loading,
     * (false, true) shows empty, and (false, false) shows none.
     */
    @Override
    public void onBindFooterViewHolder(KwaiViewHolder holder, int position, int footerPosition, FlagPair flags) {
        ((TextView) holder.itemView).setText(flags.first ? R.string.detail_comment_loading
                : flags.second ? R.string.detail_comment_empty : R.string.detail_comment_none);
    }
}
