/*
 * Runs when a share permission request returns. It logs the share attempt, and if any permission
 * was refused it stops with a toast and a refusal dialog. Otherwise it downloads the feed's media
 * behind a progress dialog and hands it to ShareManager. Images are watermarked into a bitmap
 * first, while other media types are shared as the downloaded file. A successful share increments
 * the feed's share count and shows the new value in countView.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareBuilder;
import com.android.kwai.foundation.share.ShareManager;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer.BitmapSaver;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.image.WatermarkHelper;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public final class ProfileFeedSharePermissionCallback extends SimplePermissionCallback {
    final ProfileFeedClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;
    /**
     * The view that shows the share count. It is updated only when a share succeeds.
     */
    final TextView countView;

    public ProfileFeedSharePermissionCallback(ProfileFeedClickPresenter presenter, Feed feed, BaseActivity activity, TextView tv) {
        super();
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
        this.countView = tv;
    }

    @Override
    public final void onPermissionResult(List<AuthorizationInfo> permissionInfoList) {
        {
            // The event is logged before the permission check, so every attempt is recorded, even
            // refused ones. contentType is 2 for a video and 3 for anything else. The JSON fields
            // are fixed, and is_back is formatted through %s as the text "false".
            KwaiEvent.getIns().legacy().shareEvent()
                    .status(1)
                    .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                    .authorId(feed.getUser().getId())
                    .photoId(feed.getPhoto().photoId)
                    .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                    .urlParams(String.format(Locale.ENGLISH,
                            "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":" +
                                    "\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\"" +
                                    ":\"%s\",\"is_back\":\"%s\"}",
                            "image",
                            "0",
                            "0",
                            "0",
                            "0",
                            "",
                            "-9998",
                            false))
                    .log();
            // for stat end
            if (hasRefusePermission(permissionInfoList)) {
                // On refusal the failure is logged, a toast is shown, and this same callback is
                // passed to the refusal dialog helper.
                ProfileHelper.logShareFailure(feed, new RuntimeException("permission refuse"));
                KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                PermissionDialogHelper helper = new PermissionDialogHelper(activity);
                helper.showRefuseDialog(this, permissionInfoList, presenter.getString(R.string.dialog_create_permission_refuse));
                return;
            }
            // The progress dialog appears only after every permission has been granted.
            final BizProgressDialog progressDialog = new BizProgressDialog();
            progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
            ImageDownloader.download(ImageUrls.getDownloadUrl(feed), new ImageDownloader.DownloadCallback() {
                @Override
                public final void onSuccess(File file) {
                    // Only IMAGE feeds are decoded and watermarked. Every other type, video
                    // included, is shared from the file as downloaded, still with the IMG share
                    // type.
                    if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                        Bitmap src = BitmapSaver.decode(file);
                        Bitmap bitmap = WatermarkHelper.addWatermark(presenter.getContext(), src);
                        // If watermarking returns null, nothing is shared; a toast is shown and
                        // the failure is logged.
                        if (bitmap != null) {
                            ShareManager.with(presenter.getContext())
                                    .newBuilder().type(ISystemType.Type.IMG)
                                    .title(presenter.getString(R.string.share_dialog_title))
                                    .bitmap(bitmap)
                                    .content(presenter.getString(R.string.share_content_text))
                                    .share(new ShareBuilder.Callback() {
                                        @Override
                                        public final void onSuccess() {
                                            ProfileHelper.logShareSuccess(feed);
                                            // The count lives on the in-memory Feed object and the
                                            // view; for example, 9 becomes 10 and is shown through
                                            // CountFormatter. The view is made visible in case it
                                            // was hidden.
                                            int count = feed.getCount().shareCount + 1;
                                            feed.getCount().shareCount = count;
                                            countView.setText(CountFormatter.format(count));
                                            countView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public final void onFailure() {
                                            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                                        }
                                    });
                        } else {
                            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                            ProfileHelper.logShareFailure(feed, new RuntimeException("water marker failure"));
                        }
                    } else {
                        ShareManager.with(presenter.getContext())
                                .newBuilder().type(ISystemType.Type.IMG)
                                .title(presenter.getString(R.string.share_dialog_title))
                                .imageFile(file)
                                .content(presenter.getString(R.string.share_content_text))
                                .share(new ShareBuilder.Callback() {
                                    @Override
                                    public final void onSuccess() {
                                        ProfileHelper.logShareSuccess(feed);
                                        int count = feed.getCount().shareCount + 1;
                                        feed.getCount().shareCount = count;
                                        countView.setText(CountFormatter.format(count));
                                        countView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public final void onFailure() {
                                        KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                                        progressDialog.dismissAllowingStateLoss();
                                    }
                                });
                    }
                    // Reached as soon as share() returns, so the dialog covers the download and
                    // watermarking but not the share itself.
                    progressDialog.dismissAllowingStateLoss();
                }

                @Override
                public final void onFailure() {
                    // A failed download shares nothing; it logs the failure and closes the
                    // progress dialog.
                    KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                    ProfileHelper.logShareFailure(feed, new RuntimeException("share download image failure"));
                    progressDialog.dismissAllowingStateLoss();
                }
            });
        }
    }
}
