/*
 * Runs when a download permission request returns. If any permission was refused, it logs a failed
 * download with a size of 0, shows a toast and opens the refusal dialog. Otherwise it shows a
 * downloading toast and queues a download task built from the feed with profile parameters.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import android.annotation.SuppressLint;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.image.download.DownloadTaskFactory;

public final class ProfileFeedDownloadPermissionCallback extends SimplePermissionCallback {
    final ProfileFeedClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;

    public ProfileFeedDownloadPermissionCallback(ProfileFeedClickPresenter presenter, Feed feed, BaseActivity activity) {
        super();
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onPermissionResult(List<AuthorizationInfo> permissionInfoList) {
        if (hasRefusePermission(permissionInfoList)) {
            ProfileHelper.logDownloadTask(feed, 0L, new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(), R.string.toast_download_failed).show();
            PermissionDialogHelper helper = new PermissionDialogHelper(activity);
            helper.showRefuseDialog(this, permissionInfoList, presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }
        KwaiToast.info(presenter.getContext(), R.string.toast_downloading).show();
        // The work is only queued here; its progress and result are outside this callback.
        DownloadManager.enqueue(DownloadTask.fromFeed(feed, DownloadTaskFactory.profileParams()));
    }
}
