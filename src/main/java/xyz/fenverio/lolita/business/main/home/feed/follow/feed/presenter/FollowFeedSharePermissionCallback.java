/*
 * Runs the share flow once the requested permissions have been answered. If any was refused, it
 * reports a failure, shows a toast, and opens the refuse dialog. Otherwise it shows a progress
 * dialog and downloads the feed's media. Depending on the photo type, it shares a watermarked
 * bitmap, the GIF file, or the video file through ShareManager. A successful share raises the
 * feed's share count and updates the row's count view.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareManager;
import com.android.kwai.foundation.share.ShareBuilder;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.image.WatermarkHelper;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public final class FollowFeedSharePermissionCallback extends SimplePermissionCallback {

    /**
     * Kept so the asynchronous download and share callbacks can reach the tab id, strings, feed
     * bean and row view after this method returns.
     */
    final FollowFeedRecyclerClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;
    final TextView countView;

    public FollowFeedSharePermissionCallback(final FollowFeedRecyclerClickPresenter presenter,
            final Feed feed, final BaseActivity activity, final TextView countView) {
        super();
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
        this.countView = countView;
    }

    @Override
    public final void onPermissionResult(final List<AuthorizationInfo> authorizationInfos) {
        // A share attempt is reported for every permission result, before refusal is checked.
        FeedStatsReporter.logShareStart(presenter.mTabId, feed);
        if (hasRefusePermission(authorizationInfos)) {
            FeedStatsReporter.logShareFailure(presenter.mTabId, feed,
                    new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();

            // This callback is handed to the helper along with the refused permissions.
            new PermissionDialogHelper(activity).showRefuseDialog(this, authorizationInfos,
                    presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }
        final BizProgressDialog bizProgressDialog = new BizProgressDialog();
        // Shown before the download starts. It is dismissed in onFailure or at the end of
        // onSuccess.
        bizProgressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
        ImageDownloader.download(ImageUrls.getDownloadUrl(feed), new ImageDownloader.DownloadCallback() {

            @Override
            public final void onFailure() {
                KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                FeedStatsReporter.logShareFailure(presenter.mTabId, feed,
                        new RuntimeException("share image download failure"));
                bizProgressDialog.dismissAllowingStateLoss();
            }

            @Override
            public final void onSuccess(File file) {
                // The type is compared with enum ordinals, so the bean's int must follow the
                // declaration order of Feed.Photo.Type.
                if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                    Bitmap bitmap = FileRenamer.BitmapSaver.decode(file);
                    // Images are decoded from the downloaded file and watermarked first. A null
                    // result means nothing is shared and a failure is reported.
                    Bitmap watermarked = WatermarkHelper.addWatermark(presenter.getContext(), bitmap);
                    if (watermarked != null) {
                        ShareManager.with(presenter.getContext()).newBuilder().type(ISystemType.Type.IMG)
                                .title(presenter.getString(R.string.share_dialog_title))
                                .bitmap(watermarked).content(presenter.getString(R.string.share_content_text))
                                .share(new ShareBuilder.Callback() {

                                    @Override
                                    public final void onSuccess() {
                                        FeedStatsReporter.logShareFinish(presenter.mTabId, feed);
                                        // Example: a shareCount of 7 becomes 8, and the view is
                                        // made visible showing the formatted 8.
                                        int i = feed.getCount().shareCount;
                                        feed.getCount().shareCount = i + 1;
                                        countView.setVisibility(View.VISIBLE);
                                        countView.setText(CountFormatter.format(i + 1));
                                    }

                                    @Override
                                    public final void onFailure() {
                                        KwaiToast.error(presenter.getContext(),
                                                R.string.toast_share_failed).show();
                                    }
                                });
                    } else {
                        KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                        FeedStatsReporter.logShareFailure(presenter.mTabId, feed,
                                new RuntimeException("water marker failure"));
                    }
                } else if (feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
                    // GIFs are shared as the downloaded file as-is, with no watermark step, so the
                    // animation stays in the file.
                    ShareManager.with(presenter.getContext()).newBuilder().type(ISystemType.Type.IMG)
                            .title(presenter.getString(R.string.share_dialog_title)).imageFile(file)
                            .content(presenter.getString(R.string.share_content_text)).share(new
                            ShareBuilder.Callback() {

                        @Override
                        public final void onSuccess() {
                            FeedStatsReporter.logShareFinish(presenter.mTabId, feed);
                            int i = feed.getCount().shareCount;
                            feed.getCount().shareCount = i + 1;
                            countView.setVisibility(View.VISIBLE);
                            countView.setText(CountFormatter.format(i + 1));
                        }

                        @Override
                        public final void onFailure() {
                            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed)
                                    .show();
                        }
                    });
                } else if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                    // Videos are shared as a file with the VIDEO share type; the success path
                    // matches the other types.
                    ShareManager.with(presenter.getContext()).newBuilder().type(ISystemType.Type.VIDEO)
                            .title(presenter.getString(R.string.share_dialog_title)).videoFile(file)
                            .content(presenter.getString(R.string.share_content_text))
                            .share(new ShareBuilder.Callback() {

                                @Override
                                public final void onSuccess() {
                                    FeedStatsReporter.logShareFinish(presenter.mTabId, feed);
                                    int i = feed.getCount().shareCount;
                                    feed.getCount().shareCount = i + 1;
                                    countView.setText(CountFormatter.format(i + 1));
                                    countView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public final void onFailure() {
                                    KwaiToast.error(presenter.getContext(),
                                            R.string.toast_share_failed).show();
                                    bizProgressDialog.dismissAllowingStateLoss();
                                }
                            });
                }
                // Dismissed right after the share request is made, not when the share finishes.
                // For any other photo type nothing is shared, but the dialog is still dismissed
                // here.
                bizProgressDialog.dismissAllowingStateLoss();
            }
        });
    }
}
