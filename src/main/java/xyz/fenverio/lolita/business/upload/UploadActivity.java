/*
 * Builds the upload screen from MVP pairs for the cover preview, caption editor, save-to-album
 * switch and submit button, plus a returnable top bar. start() passes the cover path and the
 * photo/video flag as extras, parseBundle() copies them into fields, and initObjects() hands those
 * fields to the presenters. The commit presenter gets the edit and image presenters so that on
 * submit it can read the caption and the current cover path.
 */
package xyz.fenverio.lolita.business.upload;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.upload.presenter.UploadCommitPresenter;
import xyz.fenverio.lolita.business.upload.presenter.UploadEditPresenter;
import xyz.fenverio.lolita.business.upload.presenter.UploadImagePresenter;
import xyz.fenverio.lolita.business.upload.presenter.UploadSavePresenter;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadCommitViewProxy;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadEditViewProxy;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadImageViewProxy;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadSaveViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

/**
 * 上传界面的Activity
 */

public class UploadActivity extends AppBaseActivity {
    private static final String KEY_COVER_PATH = "KEY_COVER_PATH";
    private static final String KEY_PHOTO_FLAG = "KEY_PHOTO_FLAG";

    public static void start(Context context, String coverPath, boolean isPhoto) {
        Intent intent = new Intent(context, UploadActivity.class);
        // Non-Activity callers such as the Application need FLAG_ACTIVITY_NEW_TASK to start an
        // activity.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_COVER_PATH, coverPath);
        intent.putExtra(KEY_PHOTO_FLAG, isPhoto);
        context.startActivity(intent);
    }

    private String mCoverPath;
    private boolean mIsPhoto;


    /**
     * 标题栏的Presenter
     */
    private ReturnableTopBarPresenter mTopBarPresenter;


    /**
     * 图片的展示区域
     */
    private UploadImagePresenter mImagePresenter;


    /**
     * 编辑区域
     */
    private UploadEditPresenter mEditPresenter;

    @Override
    public int getContentLayoutResId() {
        return R.layout.upload_activity_layout;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        // A missing photo flag defaults to true (photo); with no bundle at all both fields keep
        // their Java defaults, null and false (video).
        if (bundle != null) {
            mCoverPath = bundle.getString(KEY_COVER_PATH, null);
            mIsPhoto = bundle.getBoolean(KEY_PHOTO_FLAG, true);
        }
    }

    @Override
    public void initData() {
        // Relies on initObjects having created mTopBarPresenter first; the title is cleared to an
        // empty string.
        mTopBarPresenter.mView.setCenterText("");
    }

    @Override
    public void initObjects() {
        //标题栏初始化
        ReturnableTopBarViewProxy topBarViewProxy = new ReturnableTopBarViewProxy(this, R.id.upload_topbar_view);
        mTopBarPresenter = new ReturnableTopBarPresenter(topBarViewProxy);

        //图片展示区域的构建
        UploadImageViewProxy previewViewProxy = new UploadImageViewProxy(this, R.id.upload_preview_container);
        // The presenters copy mIsPhoto and mCoverPath when constructed, so parseBundle must
        // already have filled them.
        mImagePresenter = new UploadImagePresenter(this, previewViewProxy, mIsPhoto, mCoverPath);

        //编辑区域的构建
        UploadEditViewProxy uploadEditViewProxy = new UploadEditViewProxy(this, R.id.upload_edit_root);
        mEditPresenter = new UploadEditPresenter(uploadEditViewProxy);

        UploadSaveViewProxy uploadSaveViewProxy = new UploadSaveViewProxy(this, R.id.upload_save_switch_root);
        new UploadSavePresenter(uploadSaveViewProxy, mIsPhoto);

        //提交按钮编辑区域
        UploadCommitViewProxy commitViewProxy = new UploadCommitViewProxy(this, R.id.upload_submit_btn);
        // Built last because it needs the edit and image presenters created above.
        new UploadCommitPresenter(commitViewProxy, mIsPhoto, mEditPresenter, mImagePresenter);
    }
}
