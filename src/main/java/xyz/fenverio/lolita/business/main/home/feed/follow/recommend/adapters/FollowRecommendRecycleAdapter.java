/*
 * The recommended users of the follow tab: a header row, then one row per user with the avatar,
 * the name, the follow button and up to three of the user's works. A tap on a row opens the user,
 * the follow button follows (both through FollowRecommendRecyclerClickPresenter).
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.recommend.adapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.android.image.KwaiImageView;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.presenter.FollowRecommendRecyclerClickPresenter;
import xyz.fenverio.lolita.framework.data.ImageUrls;

public final class FollowRecommendRecycleAdapter
        extends KwaiRecyclerAdapter<KwaiViewHolder, String, UserFeed, Boolean> {
    /**
     * There are three fixed slots. A user with more works shows only the first three, and one with
     * fewer leaves the spare slots hidden.
     */
    private static final int[] IMAGE_IDS = {R.id.feed_follow_recommend_img1,
            R.id.feed_follow_recommend_img2, R.id.feed_follow_recommend_img3};
    private final FollowRecommendRecyclerClickPresenter mPresenter;

    public FollowRecommendRecycleAdapter(FollowRecommendRecyclerClickPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public KwaiViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new KwaiViewHolder(parent, R.layout.feed_follow_recommend_header_layout);
    }

    @Override
    public KwaiViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        return new KwaiViewHolder(parent, R.layout.feed_follow_recommend_item_layout);
    }

    @Override
    public void onBindInnerItemItemViewHolder(KwaiViewHolder holder, int position, int innerPosition,
            UserFeed userFeed) {
        View row = holder.itemView;
        ((KwaiImageView) row.findViewById(R.id.feed_follow_recommend_avatar))
                .setImageURI(ImageUrls.toUri(userFeed.getUser().getHead()));
        ((TextView) row.findViewById(R.id.feed_follow_recommend_name)).setText(userFeed.getUser().getName());
        TextView follow = row.findViewById(R.id.feed_follow_recommend_follow_btn);
        Resources res = row.getResources();
        boolean following = userFeed.getUser().isFollowing();
        // Text and colour follow the user's current following flag on every bind, since a holder
        // is reused for different users.
        follow.setText(following ? R.string.feed_item_following_btn_text : R.string.feed_item_follow_btn_text);
        follow.setTextColor(res.getColor(following ? R.color.feed_item_following_text_color
                : R.color.feed_item_follow_text_color));
        // The position is worked out at tap time from the holder's current adapter position minus
        // the header rows. With one header, a tap on adapter position 3 passes inner index 2. The
        // user's work count is passed along with it.
        follow.setOnClickListener(v -> mPresenter.onFollowClick(follow, userFeed,
                holder.getAdapterPosition() - getHeaderDataList().size(), userFeed.getFeeds().size()));
        // After the listener, which makes the view clickable again.
        follow.setClickable(!following);
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            KwaiImageView image = row.findViewById(IMAGE_IDS[i]);
            Feed feed = i < userFeed.getFeeds().size() ? userFeed.getFeeds().get(i) : null;
            // Each slot is set VISIBLE or INVISIBLE on every bind, so a reused row never keeps a
            // previous user's work. INVISIBLE keeps the slot's space in the layout. For example,
            // two works fill slots one and two and hide the third.
            image.setVisibility(feed == null ? View.INVISIBLE : View.VISIBLE);
            if (feed != null) {
                image.setImageURI(ImageUrls.toUri(feed.getPhoto().coverUrl));
            }
        }
        // A tap on the whole row passes onFeedClick the same inner index as the follow button,
        // worked out the same way.
        row.setOnClickListener(v -> mPresenter.onFeedClick(userFeed,
                holder.getAdapterPosition() - getHeaderDataList().size()));
    }
}
