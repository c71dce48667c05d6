/*
 * Permission callback for sharing a feed through the system share sheet. If any permission was
 * refused, it shows a share-failed toast and the refuse dialog. Otherwise it logs a share event,
 * shows a progress dialog and downloads the feed's media. The file then goes to a system share of
 * the matching kind: images are watermarked and shared as a bitmap, while GIFs and videos are
 * shared as files. A successful share is reported, and the presenter's share count is raised on a
 * fresh mFeed clone, cached and shown in the header.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.graphics.Bitmap;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareHelper;
import com.android.kwai.foundation.share.SystemShare;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.event.DetailEventReporter;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.image.WatermarkHelper;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer.BitmapSaver;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public class DetailSharePermissionCallback
        extends SimplePermissionCallback {
    final DetailRecyclerPresenter presenter;
    final BaseActivity activity;
    final Feed feed;

    public DetailSharePermissionCallback(DetailRecyclerPresenter presenter, BaseActivity activity, Feed feed) {
        this.presenter = presenter;
        this.activity = activity;
        this.feed = feed;
    }

    @Override
    public void onPermissionResult(List<AuthorizationInfo> authorizationInfos) {
        if (hasRefusePermission(authorizationInfos)) {
            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
            new PermissionDialogHelper(activity).showRefuseDialog(this, authorizationInfos, presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }
        // 分享埋点
        int tabId = presenter.mTabId;
        // The event is logged before the download starts, so it is recorded even if the download
        // or the share fails later.
        KwaiEvent.getIns().legacy().shareEvent()
                .source(11)
                .status(1)
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(
                        String.format(Locale.ENGLISH, "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}",
                                (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ?"video":"image"), "0","0","0","0" ,"" ,String.valueOf(tabId) ,Boolean.FALSE))
                .log();
        // The dialog stays up until the download fails or onSuccess has started the share.
        BizProgressDialog progressDialog = new BizProgressDialog();
        progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
        ImageDownloader.download(ImageUrls.getDownloadUrl(feed), new ImageDownloader.DownloadCallback() {
            @Override
            public void onFailure() {
                KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                progressDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onSuccess(File file) {
                // A type that is none of image, GIF or video shares nothing, but still dismisses
                // the progress dialog below.
                if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                    Bitmap original = BitmapSaver.decode(file);
                    Bitmap watermarkBitmap = WatermarkHelper.addWatermark(presenter.getContext(), original);
                    // A null watermark result goes through onFailure, which shows the toast and
                    // dismisses the progress dialog.
                    if (watermarkBitmap == null) {
                        onFailure();
                    } else {
                        ShareHelper.with(presenter.getContext()).system().type(ISystemType.Type.IMG).title(presenter.getString(R.string.share_dialog_title)).bitmap(watermarkBitmap).content(presenter.getString(R.string.share_content_text)).share(new SystemShare.Callback() {
                            @Override
                            public void onShareSuccess() {
                                shareSuccess();
                            }

                            @Override
                            public void onShareFailed() {
                                KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                            }
                        });
                    }
                } else if (feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
                    ShareHelper.with(presenter.getContext()).system().type(ISystemType.Type.IMG).title(presenter.getString(R.string.share_dialog_title)).imageFile(file).content(presenter.getString(R.string.share_content_text)).share(new SystemShare.Callback() {
                        @Override
                        public void onShareSuccess() {
                            shareSuccess();
                        }

                        @Override
                        public void onShareFailed() {
                            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                        }
                    });
                } else if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                    ShareHelper.with(presenter.getContext()).system().type(ISystemType.Type.VIDEO).title(presenter.getString(R.string.share_dialog_title)).videoFile(file).content(presenter.getString(R.string.share_content_text)).share(new SystemShare.Callback() {
                        @Override
                        public void onShareSuccess() {
                            shareSuccess();
                        }

                        @Override
                        public void onShareFailed() {
                            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                        }
                    });
                }
                // Runs after the share call in every type branch, so the dialog does not wait for
                // the share callbacks.
                progressDialog.dismissAllowingStateLoss();
            }

            private void shareSuccess() {
                // The report uses the feed field, but the count change below uses presenter.mFeed,
                // which is what the header draws from.
                DetailEventReporter.reportShare(presenter.mTabId, feed);

                int shareCount = presenter.mFeed.getCount().shareCount;
                presenter.mFeed = presenter.mFeed.clone();
                // The count comes from the current mFeed and is written, plus one, into the new
                // clone, e.g. 4 becomes 5.
                presenter.mFeed.getCount().shareCount = shareCount + 1;
                presenter.cacheFeed(presenter.mFeed);
                presenter.refreshHeader();
            }
        });
    }
}
