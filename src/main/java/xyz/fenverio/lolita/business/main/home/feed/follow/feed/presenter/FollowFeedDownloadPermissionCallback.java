/*
 * Starts a feed media download once the requested permissions have been answered. A refusal
 * reports a download failure, shows a toast, and opens the refuse dialog with this callback.
 * Otherwise a toast suited to videos or other media appears, and a download task built from the
 * feed and this tab's parameters goes into DownloadManager's queue.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter;

import android.annotation.SuppressLint;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.image.download.DownloadTaskFactory;

public final class FollowFeedDownloadPermissionCallback extends SimplePermissionCallback {

    /**
     * Kept for use in the permission callback: the presenter supplies the tab id, context and
     * strings, and the activity hosts the refuse dialog.
     */
    final FollowFeedRecyclerClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;

    public FollowFeedDownloadPermissionCallback(final FollowFeedRecyclerClickPresenter presenter,
            final Feed feed, final BaseActivity activity) {
        super();
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public final void onPermissionResult(final List<AuthorizationInfo> authorizationInfos) {
        if (hasRefusePermission(authorizationInfos)) {
            FeedStatsReporter
                    .logDownloadFailure(presenter.mTabId, feed, 0L, new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(), R.string.toast_download_failed).show();

            new PermissionDialogHelper(activity).showRefuseDialog(this, authorizationInfos,
                    presenter.getString(R.string.dialog_create_permission_refuse));
        } else {
            // Video downloads get their own toast; every other photo type shares the general
            // downloading toast.
            if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                KwaiToast.info(presenter.getContext(), R.string.toast_video_downloading).show();
            } else {
                KwaiToast.info(presenter.getContext(), R.string.toast_downloading).show();
            }
            // The task is built from the feed with the parameters from hotParams for this tab, and
            // the toast appears before it is queued.
            DownloadManager.enqueue(
                    DownloadTask.fromFeed(feed, DownloadTaskFactory.hotParams(presenter.mTabId)));
        }
    }
}
