/*
 * Full-screen video editing screen. start packs the video path and the starting tab into the
 * intent, and parseBundle reads them back, closing the screen when no path arrived. initObjects
 * then builds the preview presenter on the preview texture view and hands it, with the tab, to a
 * page switcher.
 */
package xyz.fenverio.lolita.business.edit.video;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.bean.EditVideoTab;
import xyz.fenverio.lolita.business.edit.video.presenter.EditVideoPageSwitcherPresenter;
import xyz.fenverio.lolita.business.edit.video.presenter.EditVideoPreviewPresenter;
import xyz.fenverio.lolita.business.edit.video.viewproxy.EditVideoPreviewViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class EditVideoActivity extends AppBaseActivity implements IBaseView {
    private static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    private static final String EXTRA_VIDEO_TAB = "EXTRA_VIDEO_TAB";

    private String videoPath = null;
    private EditVideoTab videoTab;

    // region presenter
    private EditVideoPreviewPresenter previewPresenter = null;
    // endregion

    @Override
    public void beforeContentViewLoaded() {
        super.beforeContentViewLoaded();
        // Set before the content view is loaded, so the layout is shown without the status bar
        // from its first frame.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, EditVideoActivity.class);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; an activity context starts it in its own task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The tab travels as its ordinal; start always opens on CROP_TIME_LINE.
        intent.putExtra(EXTRA_VIDEO_TAB, EditVideoTab.CROP_TIME_LINE.ordinal());
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        context.startActivity(intent);
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        if (null != bundle) {
            videoPath = bundle.getString(EXTRA_VIDEO_PATH);
            try {
                // A missing extra reads as 0, the first tab; an out-of-range ordinal throws, the
                // exception is swallowed, and videoTab stays null for the page switcher.
                videoTab = EditVideoTab.values()[bundle.getInt(EXTRA_VIDEO_TAB)];
            } catch (Exception ignored) {
            }
        }

        // Covers both a missing bundle and an empty path: without a video to edit, the screen
        // closes.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();
        EditVideoPreviewViewProxy previewViewProxy = new EditVideoPreviewViewProxy(this, R.id.edit_video_preview_texture);
        previewPresenter = new EditVideoPreviewPresenter(previewViewProxy, videoPath);
        // The switcher is not kept in a field; it receives the parsed tab and the preview
        // presenter.
        new EditVideoPageSwitcherPresenter(this, videoTab, previewPresenter);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.edit_video_activity_layout;
    }

    @Override
    public final int getStatusBarHolderId() {
        return R.id.edit_video_status_bar_holder;
    }

    @Override
    public final int getNavBarHolderId() {
        return 0;
    }

    @Override
    public boolean onBackPressedCall() {
        return false;
    }

}
