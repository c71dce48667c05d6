/*
 * Permission callback for saving a feed's media. If any permission was refused, it shows a
 * download-failed toast and the refuse dialog and stops. Otherwise it shows a downloading toast
 * matched to the media type and queues a download task built from the feed and the presenter's tab
 * id.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.annotation.SuppressLint;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.image.download.DownloadTaskFactory;

public class DetailDownloadPermissionCallback extends SimplePermissionCallback {
    final DetailRecyclerPresenter presenter;
    final BaseActivity activity;
    final Feed feed;
    public DetailDownloadPermissionCallback(DetailRecyclerPresenter presenter, BaseActivity activity, Feed feed){
     this.presenter = presenter;
     this.activity = activity;
     this.feed = feed;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onPermissionResult(List<AuthorizationInfo> authorizationInfos) {
        if (hasRefusePermission(authorizationInfos)) {
            KwaiToast.error(presenter.getContext(), R.string.toast_download_failed).show();
            // The refuse dialog is handed this callback and the refused permission list.
            new PermissionDialogHelper(activity)
                    .showRefuseDialog(this, authorizationInfos,
                            presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }
        // Only the VIDEO type gets the video message; every other type gets the general one.
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            KwaiToast.info(presenter.getContext(), R.string.toast_video_downloading).show();
        } else {
            KwaiToast.info(presenter.getContext(), R.string.toast_downloading).show();
        }
        // detailParams carries the presenter's tab id into the download task.
        DownloadManager.enqueue(DownloadTask.fromFeed(feed, DownloadTaskFactory.detailParams(presenter.mTabId)));
    }
}
