/*
 * Starts a download of the feed's media once the permission request returns. A refusal logs a
 * failure, shows a toast and opens the refuse dialog with this callback. A grant shows a
 * video-specific or generic downloading toast and enqueues a task built from the feed with the
 * guest parameters.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import android.annotation.SuppressLint;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.log.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.image.download.DownloadTaskFactory;

public final class DownloadPermissionCallback extends SimplePermissionCallback {
    final GuestRecyclerClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;

    public DownloadPermissionCallback(GuestRecyclerClickPresenter presenter, Feed feed,
                                      BaseActivity activity) {
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
    }

    @SuppressLint({"MissingPermission"})
    @Override
    public final void onPermissionResult(List<AuthorizationInfo> infoList) {
        if (hasRefusePermission(infoList)) {
            FeedEventLogger.logDownloadFailure(feed, 0L,
                    new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(), R.string.toast_download_failed).show();
            new PermissionDialogHelper(activity)
                    .showRefuseDialog(this, infoList,
                            presenter.getString(R.string.dialog_create_permission_refuse));
        } else {
            // Only the toast text depends on the type; the same enqueue call handles every photo
            // type.
            if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                KwaiToast.info(presenter.getContext(), R.string.toast_video_downloading).show();
            } else {
                KwaiToast.info(presenter.getContext(), R.string.toast_downloading).show();
            }
            DownloadManager.enqueue(
                    DownloadTask.fromFeed(feed, DownloadTaskFactory.guestParams()));
        }
    }
}
