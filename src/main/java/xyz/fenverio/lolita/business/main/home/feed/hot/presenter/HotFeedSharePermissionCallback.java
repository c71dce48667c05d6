/*
 * Permission callback for sharing a feed item. When access is granted it shows a progress dialog,
 * downloads the media, and picks a share path by photo type. IMAGE is decoded and watermarked, GIF
 * is shared as the raw file, and VIDEO is shared as a video file. A successful share raises the
 * feed's share count and shows it in view. Refusal logs a failure, shows a toast and opens the
 * refuse dialog with this callback attached.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareBuilder;
import com.android.kwai.foundation.share.ShareManager;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.image.WatermarkHelper;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

/**
 * presenter supplies mTabId, context and strings. view is the share-count TextView updated after a
 * successful share.
 */
public final class HotFeedSharePermissionCallback extends SimplePermissionCallback {
    final Feed feed;
    final BaseActivity activity;
    final TextView view;
    final HotRecyclerClickPresenter presenter;

    public HotFeedSharePermissionCallback(HotRecyclerClickPresenter presenter, Feed feed,
                                BaseActivity activity, TextView view) {
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onPermissionResult(List<AuthorizationInfo> authorizationInfos) {
        // The share click is logged before the permission check, so every result, refusal
        // included, counts as a click.
        FeedStatsReporter.logShareClick(presenter.mTabId, feed);
        if (hasRefusePermission(authorizationInfos)) {
            FeedStatsReporter.logShareFailure(presenter.mTabId, feed,
                    new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(),
                    R.string.toast_share_failed).show();

            // Passing this lets the refuse dialog call back into this callback later.
            new PermissionDialogHelper(activity)
                    .showRefuseDialog(this,
                            authorizationInfos,
                            presenter.getString(R.string
                                    .dialog_create_permission_refuse));
            return;
        }

        BizProgressDialog progressDialog = new BizProgressDialog();
        progressDialog.show(activity.getSupportFragmentManager(),
                "progress_dialog");
        String url = ImageUrls.getDownloadUrl(feed);
        ImageDownloader.download(url, new ImageDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                // Type is compared with enum ordinals. A type matching none of IMAGE, GIF or VIDEO
                // shares nothing and only dismisses the dialog.
                if (feed.getPhoto().type
                        == Feed.Photo.Type.IMAGE.ordinal()) {
                    Bitmap bitmap = FileRenamer.BitmapSaver
                            .decode(file);
                    // A null bitmap after decoding or watermarking takes the failure branch below,
                    // with a toast and a logged failure, instead of sharing.
                    bitmap = WatermarkHelper.addWatermark(
                            presenter.getContext(), bitmap);
                    if (bitmap != null) {
                        ShareManager.with(presenter.getContext()).newBuilder()
                                .type(ISystemType.Type.IMG)
                                .title(presenter.getString(R.string.share_dialog_title))
                                .bitmap(bitmap)
                                .content(presenter.getString(R.string.share_content_text))
                                .share(new ShareBuilder.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        FeedStatsReporter.logShareFinish(
                                                presenter.mTabId, feed);
                                        // The count rises only locally and only on a successful
                                        // share. Example: 9 becomes 10, and the view is made
                                        // visible in case a zero count had hidden it.
                                        feed.getCount().shareCount += 1;
                                        view.setText(
                                                CountFormatter.format(feed.getCount().shareCount));
                                        view.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onFailure() {
                                        KwaiToast.error(presenter.getContext(),
                                                R.string.toast_share_failed)
                                                .show();
                                    }
                                });
                    } else {
                        KwaiToast.error(presenter.getContext(),
                                R.string.toast_share_failed).show();
                        FeedStatsReporter.logShareFailure(presenter.mTabId, feed,
                                new RuntimeException("water marker failure"));
                    }
                } else if (feed.getPhoto().type
                        == Feed.Photo.Type.GIF.ordinal()) {
                    // GIFs are shared as the downloaded file, with no watermark step.
                    ShareManager.with(presenter.getContext()).newBuilder()
                            .type(ISystemType.Type.IMG)
                            .title(presenter.getString(R.string.share_dialog_title))
                            .imageFile(file)
                            .content(presenter.getString(R.string.share_content_text))
                            .share(new ShareBuilder.Callback() {
                                @Override
                                public void onSuccess() {
                                    FeedStatsReporter.logShareFinish(
                                            presenter.mTabId, feed);
                                    feed.getCount().shareCount += 1;
                                    view.setText(
                                            CountFormatter.format(feed.getCount().shareCount));
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFailure() {
                                    KwaiToast.error(presenter.getContext(),
                                            R.string.toast_share_failed)
                                            .show();
                                    progressDialog.dismissAllowingStateLoss();
                                }
                            });
                } else if (feed.getPhoto().type
                        == Feed.Photo.Type.VIDEO.ordinal()) {
                    // Videos use the VIDEO share type with videoFile, unlike the two image paths.
                    ShareManager.with(presenter.getContext()).newBuilder()
                            .type(ISystemType.Type.VIDEO)
                            .title(presenter.getString(R.string.share_dialog_title))
                            .videoFile(file)
                            .content(presenter.getString(R.string.share_content_text))
                            .share(new ShareBuilder.Callback() {
                                @Override
                                public void onSuccess() {
                                    FeedStatsReporter.logShareFinish(
                                            presenter.mTabId, feed);
                                    feed.getCount().shareCount += 1;
                                    view.setText(
                                            CountFormatter.format(feed.getCount().shareCount));
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFailure() {
                                    KwaiToast.error(presenter.getContext(),
                                            R.string.toast_share_failed)
                                            .show();
                                    progressDialog.dismissAllowingStateLoss();
                                }
                            });
                }
                // Runs after the share call returns, whatever the type. This also covers an
                // unmatched type.
                progressDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onFailure() {
                // A failed download ends the flow with a toast, a logged failure and the dialog
                // dismissed.
                KwaiToast.error(presenter.getContext(),
                        R.string.toast_share_failed).show();
                FeedStatsReporter.logShareFailure(presenter.mTabId, feed,
                        new RuntimeException("share download image failure"));
                progressDialog.dismissAllowingStateLoss();
            }
        });
    }
}
