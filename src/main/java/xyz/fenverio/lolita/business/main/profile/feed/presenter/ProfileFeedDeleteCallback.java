/*
 * Handles the reply to the delete request sent from ProfileFeedClickPresenter.confirmDeleteFeed.
 * On success it marks the feed as deleted, removes it from the adapter's list with a diff update,
 * and publishes events so that the empty-state view, upload lists and user info stay in step. A
 * failure only shows a toast. The loading dialog is always closed in onComplete.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

final class ProfileFeedDeleteCallback implements IRpcService.Callback<BizBaseBean> {

    final ProfileFeedClickPresenter presenter;
    final Feed feed;
    final BizProgressDialog progressDialog;

    ProfileFeedDeleteCallback(ProfileFeedClickPresenter presenter, Feed feed, BizProgressDialog dialog) {
        this.presenter = presenter;
        this.feed = feed;
        this.progressDialog = dialog;
    }

    @Override
    public void onFailure(Exception e, BizBaseBean result) {
        KwaiToast.error(presenter.getContext(), R.string.toast_post_feed_delete_failed)
                .show();
    }

    @Override
    public void onSuccess(BizBaseBean result) {
        // The flag is set on the shared Feed object, so any other holder of the same instance also
        // sees it as deleted.
        feed.setDelete(true);
        List<Feed> dataList = presenter.mAdapter
                .getInnerItemDataListBeNewone();
        // Removes the feed from the list obtained from the adapter, matching it by equals. The
        // list is then diffed against the adapter and the updates are dispatched.
        dataList.remove(feed);
        KwaiDiffUtil.Instance
                .newIns()
                .calculateDiffInnerItemAndUpdate(presenter.mAdapter,
                        dataList)
                .dispatchUpdatesToAdapter();
        // ProfileFeedNoDataPresenter consumes these events to show or hide the empty-state view
        // once the list is empty or non-empty.
        if (dataList.isEmpty()) {
            EventPublish
                    .publish("EVENT_PROFILE_FEED_NO_DATA_VISIBLE");
        } else {
            EventPublish
                    .publish("EVENT_PROFILE_FEED_NO_DATA_GONE");
        }
        // The upload-cache event is published only when the feed is in UploadCache.
        if (UploadCache.removeCachedUpload(feed)) {
            EventPublish
                    .publish("EVENT_DELETE_UPLOAD_CACHE_FEED");
        }
        // The deleted feed is sent as the event's payload.
        EventPublish
                .publish("EVENT_DELETE_UPLOAD_FEED",
                        feed);
        EventPublish
                .publish("EVENT_PROFILE_REFRESH_USER_INFO");
    }

    @Override
    public void onComplete(boolean success) {
        // Runs whatever the success flag is, so the loading dialog closes after both success and
        // failure.
        progressDialog.dismissAllowingStateLoss();
    }
}
