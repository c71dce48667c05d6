/*
 * Runs a share once the permission request for it returns. A share event is logged first; a
 * refusal then logs a failure, toasts and shows the refuse dialog, while a grant downloads the
 * feed's media and hands it to the system share sheet according to photo type. A successful share
 * increments the feed's share count and writes it into the given TextView. The progress dialog
 * shown before the download is dismissed when the download callback ends.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareHelper;
import com.android.kwai.foundation.share.callback.ShareListener;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.log.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer.BitmapSaver;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.image.WatermarkHelper;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

/**
 * Uses the presenter only for its context and strings; the feed's count and the TextView are
 * changed when a share succeeds.
 */
public final class SharePermissionCallback extends SimplePermissionCallback {
    final GuestRecyclerClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;
    final TextView view;

    public SharePermissionCallback(GuestRecyclerClickPresenter presenter,
                                   Feed feed, BaseActivity activity, TextView view) {
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onPermissionResult(List<AuthorizationInfo> infoList) {
        // Logged with status 1 on every permission result, granted or not. Content type is 2 for
        // video and 3 for anything else; the cost fields are fixed zeros, tab_id is -9999, is_back
        // is false, and expTag falls back to empty when the feed has no pass-back.
        KwaiEvent.getIns().legacy()
                .shareEvent()
                .status(1)
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH,
                        "{\"video_format\":\"%s\","
                                + "\"connection_cost\":\"%s\","
                                + "\"callback_cost\":\"%s\","
                                + "\"download_cost\":\"%s\","
                                + "\"watermark_cost\":\"%s\","
                                + "\"change_fail_reason\":\"%s\","
                                + "\"tab_id\":\"%s\","
                                + "\"is_back\":\"%s\"}",
                        feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image",
                        "0", "0", "0", "0", "", "-9999", false))
                .log();

        // Refusing any permission ends the share with a failure log, a toast and the refuse
        // dialog, which is handed this callback.
        if (hasRefusePermission(infoList)) {
            FeedEventLogger.logShareFailure(feed, new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(),
                    R.string.toast_share_failed).show();
            new PermissionDialogHelper(activity)
                    .showRefuseDialog(this, infoList,
                            presenter.getString(R.string.dialog_create_permission_refuse));
        } else {

            // Shown before the download starts; every download outcome ends by dismissing it.
            BizProgressDialog progressDialog = new BizProgressDialog();
            progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");

            ImageDownloader.download(ImageUrls.getDownloadUrl(feed),
                    new ImageDownloader.DownloadCallback() {
                        @Override
                        public final void onSuccess(File file) {
                            // Images are decoded and watermarked before being shared as a bitmap;
                            // a null watermark result aborts with a toast and a logged failure
                            // instead of sharing.
                            if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                                Bitmap bitmap = BitmapSaver.decode(file);
                                Bitmap watermarkBitmap = WatermarkHelper.addWatermark(presenter.getContext(),
                                        bitmap);
                                if (watermarkBitmap != null) {
                                    ShareHelper.with(presenter.getContext())
                                            .newRequest()
                                            .type(ISystemType.Type.IMG)
                                            .title(presenter.getString(R.string.share_dialog_title))
                                            .image(watermarkBitmap)
                                            .text(presenter.getString(R.string.share_content_text))
                                            .share(new ShareListener() {
                                                @Override
                                                public final void onShareSuccess() {
                                                    // Success is logged through logShareStart, then the
                                                    // count goes up by one, for example 7 becomes 8, and
                                                    // the view is made visible.
                                                    FeedEventLogger.logShareStart(feed);
                                                    int newShareCount =
                                                            feed.getCount().shareCount + 1;
                                                    feed.getCount().shareCount = newShareCount;
                                                    view.setText(
                                                            CountFormatter.format(newShareCount));
                                                    view.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public final void onShareFailure() {
                                                    KwaiToast.error(presenter.getContext(),
                                                            R.string.toast_share_failed).show();
                                                }
                                            });
                                } else {
                                    KwaiToast.error(presenter.getContext(),
                                            R.string.toast_share_failed).show();
                                    FeedEventLogger.logShareFailure(feed,
                                            new RuntimeException("water marker failure"));
                                }
                            } else if (feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
                                // GIFs skip decoding and watermarking and share the downloaded
                                // file unchanged.
                                ShareHelper.with(presenter.getContext())
                                        .newRequest()
                                        .type(ISystemType.Type.IMG)
                                        .title(presenter.getString(R.string.share_dialog_title))
                                        .imageFile(file)
                                        .text(presenter.getString(R.string.share_content_text))
                                        .share(new ShareListener() {
                                            @Override
                                            public final void onShareSuccess() {
                                                FeedEventLogger.logShareStart(feed);
                                                int newShareCount =
                                                        feed.getCount().shareCount + 1;
                                                feed.getCount().shareCount = newShareCount;
                                                view.setText(CountFormatter.format(newShareCount));
                                                view.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public final void onShareFailure() {
                                                KwaiToast.error(presenter.getContext(),
                                                        R.string.toast_share_failed).show();
                                                progressDialog.dismissAllowingStateLoss();
                                            }
                                        });
                            } else if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                                // Videos share the downloaded file as the video type; any other
                                // photo type shares nothing, and only the dialog is dismissed.
                                ShareHelper.with(presenter.getContext())
                                        .newRequest()
                                        .type(ISystemType.Type.VIDEO)
                                        .title(presenter.getString(R.string.share_dialog_title))
                                        .videoFile(file)
                                        .text(presenter.getString(R.string.share_content_text))
                                        .share(new ShareListener() {
                                            @Override
                                            public final void onShareSuccess() {
                                                FeedEventLogger.logShareStart(feed);
                                                int newShareCount =
                                                        feed.getCount().shareCount + 1;
                                                feed.getCount().shareCount = newShareCount;
                                                view.setText(CountFormatter.format(newShareCount));
                                                view.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public final void onShareFailure() {
                                                KwaiToast.error(presenter.getContext(),
                                                        R.string.toast_share_failed).show();
                                                progressDialog.dismissAllowingStateLoss();
                                            }
                                        });
                            }
                            // Reached after every branch, including an unmatched type, so the
                            // dialog closes as soon as the share request is handed off rather than
                            // when the share finishes.
                            progressDialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public final void onFailure() {
                            // A failed download toasts, logs the failure and closes the dialog;
                            // nothing is shared.
                            KwaiToast.error(presenter.getContext(),
                                    R.string.toast_share_failed).show();
                            FeedEventLogger.logShareFailure(feed,
                                    new RuntimeException("share download image failure"));
                            progressDialog.dismissAllowingStateLoss();
                        }
                    });
        }
    }
}
