/*
 * The cover on the upload screen. In video mode a tap opens the cover picker (EditCoverActivity)
 * with the current cover and offset; its result comes back to UploadImagePresenter as 1001.
 */
package xyz.fenverio.lolita.business.upload.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.cover.EditCoverActivity;
import xyz.fenverio.lolita.business.upload.presenter.UploadImagePresenter;

public class UploadImageViewProxy extends ViewProxy<UploadImagePresenter, View> {
    public KwaiImageView mKwaiImageView;
    private boolean mVideoMode;

    public UploadImageViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void findViews() {
        mKwaiImageView = findViewById(R.id.upload_cover_img);
    }

    public final void setVideoMode(boolean videoMode) {
        mVideoMode = videoMode;
        findViewById(R.id.upload_cover_change_text).setVisibility(videoMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListener() {
        mKwaiImageView.setOnClickListener(v -> {
            if (mVideoMode) {
                EditCoverActivity.launch(mPresenter.getAttachActivity(), mPresenter.mCoverPath,
                        mPresenter.mOffsetX);
            }
        });
    }
}
