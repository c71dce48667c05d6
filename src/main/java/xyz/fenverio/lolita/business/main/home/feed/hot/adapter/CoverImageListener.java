/*
 * Controller listener for GIF covers. Its base class gets the feed, item position and tab id, and
 * it shows the row's play control when the final image is set, since GIF rows load with auto-play
 * off.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.adapter;

import android.view.View;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.BaseControllerListener;

/**
 * GIF 封面加载完成后显示播放按钮
 */
final class CoverImageListener extends BaseControllerListener {
    final HotFeedAdapter adapter;
    final HotFeedAdapter.GifViewHolder holder;

    CoverImageListener(HotFeedAdapter hotFeedAdapter, Feed feed, ItemPosition feedItemPosition, int tabId, HotFeedAdapter.GifViewHolder gifViewHolder) {
        super(feed, feedItemPosition, tabId);
        this.adapter = hotFeedAdapter;
        this.holder = gifViewHolder;
    }

    @Override
    public final void onFinalImageSet() {
        // Acts on whatever feed the holder currently binds.
        this.holder.playControl.setVisibility(View.VISIBLE);
    }
}
