/*
 * RPC callback for deleting the user's own feed, created in deleteFeed. On success it marks the
 * feed deleted, removes it from a copy of the tab's cached list, diffs that list into the
 * presenter's adapter, writes the list back to the cache and publishes delete events. onComplete
 * always dismisses the progress dialog, after either outcome.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

final class HotFeedDeleteCallback implements IRpcService.Callback {
    final Feed feed;
    final HotRecyclerClickPresenter presenter;
    final BizProgressDialog progressDialog;

    HotFeedDeleteCallback(HotRecyclerClickPresenter presenter, Feed feed,
                                BizProgressDialog progressDialog) {
        this.presenter = presenter;
        this.feed = feed;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onFailure(Exception e, Object result) {
        // On failure the feed stays in both the list and the cache; only a toast is shown.
        KwaiToast.error(presenter.getContext(),
                R.string.toast_post_feed_delete_failed)
                .show();
    }

    @Override
    public void onSuccess(Object result) {
        // The deleted flag is set on the shared Feed object before removal, so any other holder of
        // it sees the change.
        feed.setDelete(true);
        CacheStorage.getInstance();
        Collection feedList = (Collection) CacheStorage.get(
                "CACHE_REFRESH_FEED_DATA_LIST" + presenter.mTabId);
        // The cached collection is copied, so the removal leaves the stored instance untouched
        // until the put below. The entry must exist, since new ArrayList<>(null) throws.
        List modelList = new ArrayList<>(feedList);
        modelList.remove(feed);
        // The adapter and the cache receive the same list instance, which keeps them in step.
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(presenter.mAdapter, modelList)
                .dispatchUpdatesToAdapter();

        CacheStorage.getInstance();
        CacheStorage.put("CACHE_REFRESH_FEED_DATA_LIST" + presenter.mTabId,
                modelList);
        // The upload-cache event fires only when UploadCache held this feed (it is removed from there). The general delete
        // event always fires and carries the feed.
        if (UploadCache.removeCachedUpload(feed)) {
            EventPublish.publish("EVENT_DELETE_UPLOAD_CACHE_FEED");
        }
        EventPublish.publish("EVENT_DELETE_UPLOAD_FEED", feed);
    }

    @Override
    public void onComplete(boolean isSuccess) {
        // Called after either outcome, so the dialog shown in deleteFeed never stays open.
        progressDialog.dismissAllowingStateLoss();
    }
}
