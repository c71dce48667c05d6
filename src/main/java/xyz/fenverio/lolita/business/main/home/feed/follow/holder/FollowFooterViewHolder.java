/*
 * The follow list's footer row: only the loading spinner that the adapter shows while the next
 * page loads.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.holder;

import android.view.ViewGroup;

import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.R;

public final class FollowFooterViewHolder extends KwaiViewHolder {
    public final KwaiProgressBar loadingView;

    public FollowFooterViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
        loadingView = (KwaiProgressBar) findViewById(R.id.feed_loading_progressbar);
    }
}
