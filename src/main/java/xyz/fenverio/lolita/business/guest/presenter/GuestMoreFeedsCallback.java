/*
 * Handles one load-more page of the user's feeds: it appends the page to the current inner rows,
 * refreshes the footer and stores the new cursor. Failure still refreshes the footer, so the
 * footer state is reset on both paths. onComplete clears both loading flags.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;

public final class GuestMoreFeedsCallback implements IRpcService.Callback<FeedListBean> {
    final GuestRefreshPresenter refreshPresenter;
    private final int generation;

    public GuestMoreFeedsCallback(GuestRefreshPresenter presenter) {
        this.refreshPresenter = presenter;
        this.generation = presenter.mLoadGeneration;
    }

    @Override
    public final void onFailure(Exception error, FeedListBean data) {
        if (!NetErrorHelper.isNetworkError(error)) {
            KwaiToast.error(this.refreshPresenter.getContext(), R.string.toast_net_error).show();
        }

        // Runs after the toast decision, so the footer is reset even when NetErrorHelper handled
        // the error silently.
        this.refreshPresenter.mPresenter.updateFooter();
    }

    @Override
    public final void onSuccess(FeedListBean data) {
        // A refresh started after this page was asked for: its first page stands, with its cursor.
        if (generation != this.refreshPresenter.mLoadGeneration) {
            this.refreshPresenter.mPresenter.updateFooter();
            return;
        }
        this.refreshPresenter.mImagePrefetchManager.prefetch(data.getFeeds());
        GuestRecyclerPresenter presenter = this.refreshPresenter.mPresenter;
        List<Feed> feeds = data.getFeeds();
        int i;
        // Swaps in the opening feed instance, as loadFeeds does, so both presenters share one
        // object.
        if (presenter.mFeed != null) {
            for (i = 0; i < feeds.size(); ++i) {
                Feed element = feeds.get(i);
                if (element.equals(presenter.mFeed)) {
                    feeds.remove(i);
                    feeds.add(i, presenter.mFeed);
                    break;
                }
            }
        }

        // Appends to a list taken from the adapter rather than replacing it; a feed that appears
        // again is added a second time.
        List<Feed> items = presenter.mAdapter.getInnerItemDataListBeNewone();
        items.addAll(feeds);
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(presenter.mAdapter, items).dispatchUpdatesToAdapter();
        presenter.updateFooter();
        // The cursor is updated only after a successful append, so a failed page can be requested
        // again with the old cursor.
        this.refreshPresenter.mPcursor = data.getPcursor();
    }

    @Override
    public final void onComplete(boolean success) {
        // Clears both flags on every outcome, so a failed load-more doesn't block later loads.
        this.refreshPresenter.isFeedLoading = false;
        this.refreshPresenter.isFeedLoadMore = false;
    }
}
