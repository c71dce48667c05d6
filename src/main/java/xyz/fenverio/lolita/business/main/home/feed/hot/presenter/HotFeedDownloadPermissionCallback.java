/*
 * Permission callback for downloading a feed item. On refusal it logs a failure with a 0L value,
 * shows a toast and opens the refuse dialog with itself attached. On grant it shows a toast (a
 * separate message for video) and enqueues a download task built from the feed and the presenter's
 * tab.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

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
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTaskFactory;

/**
 * presenter supplies mTabId, context and strings. activity hosts the refuse dialog.
 */
public final class HotFeedDownloadPermissionCallback extends SimplePermissionCallback {
    final Feed feed;
    final BaseActivity activity;
    final HotRecyclerClickPresenter presenter;


    public HotFeedDownloadPermissionCallback(HotRecyclerClickPresenter presenter, Feed feed,
                                BaseActivity activity) {
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onPermissionResult(List<AuthorizationInfo> authorizationInfos) {
        // A refusal returns before any toast about downloading or any enqueue, so nothing is
        // queued without permission.
        if (hasRefusePermission(authorizationInfos)) {
            FeedStatsReporter.logDownloadFailure(presenter.mTabId, feed, 0L,
                    new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(),
                    R.string.toast_download_failed).show();

            new PermissionDialogHelper(activity)
                    .showRefuseDialog(this,
                            authorizationInfos,
                            presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }

        // Only VIDEO gets the video-specific message; every other type gets the generic one.
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            KwaiToast.info(presenter.getContext(),
                    R.string.toast_video_downloading).show();
        } else {
            KwaiToast.info(presenter.getContext(),
                    R.string.toast_downloading).show();
        }

        // The task is built from the feed plus a value derived from the tab id.
        DownloadManager.enqueue(DownloadTask.fromFeed(feed,
                DownloadTaskFactory.hotParams(presenter.mTabId)));
    }
}
