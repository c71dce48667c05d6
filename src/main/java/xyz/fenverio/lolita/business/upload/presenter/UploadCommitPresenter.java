/*
 * Drives the upload screen's submit button. submit() logs the tap, stops when there is no network,
 * and runs submitAfterLogin either now or from a login callback. That step finishes the earlier
 * picking and editing screens and this one, asks the home page to show the feed, and starts
 * UploadService with the current cover path and caption. onCreate takes the CropContext left in
 * CacheStorage by the previous screen, and onDestroy uses it to delete a temporary cover file.
 */
package xyz.fenverio.lolita.business.upload.presenter;

import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.video.EditVideoActivity;
import xyz.fenverio.lolita.business.edit.video.panels.cover.EditCoverActivity;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.pick.PickActivity;
import xyz.fenverio.lolita.business.upload.service.UploadService;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadCommitViewProxy;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;

/**
 * 上传界面的提交控制器
 */

public class UploadCommitPresenter extends BasePresenter<UploadCommitViewProxy> {
    private boolean isPhoto;
    private UploadEditPresenter mEditPresenter;
    private UploadImagePresenter mUploadImagePresenter;
    /**
     * May be null, in which case onDestroy skips the cover cleanup.
     */
    private CropContext mPreviewController;

    public UploadCommitPresenter(UploadCommitViewProxy view, boolean isPhoto,
                                 UploadEditPresenter editPresenter, UploadImagePresenter presenter) {
        super(view);
        mEditPresenter = editPresenter;
        mUploadImagePresenter = presenter;
        this.isPhoto = isPhoto;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // 取出上一个界面传过来的控制器
        CacheStorage.init();
        mPreviewController = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 清掉SDK临时生成的封面文件
        if (mPreviewController != null) {
            // The folder name uses the source file name without its last extension: a source
            // "clip.mp4" gives folder "frame_clip", whose "cover" file is deleted.
            String editFileName = new File(mPreviewController.sourcePath).getName();
            int dotIndex = editFileName.lastIndexOf(".");
            String editName = dotIndex == -1 ? editFileName : editFileName.substring(0, dotIndex);
            File coverFolder = new File(AppStorageDirs.getCacheDir(), "frame_" + editName);
            if (coverFolder.exists()) {
                FileRenamer.deleteFile(new File(coverFolder, "cover").getAbsolutePath());
            }
        }
    }

    /**
     * 上传的提交
     */
    public final void submit() {
        boolean isSaveToDisk = StorageManager.getDefault().getBoolean(
                "upload_save_to_album", false
        );
        // The media type is sent as the Feed.Photo.Type ordinal, so reordering that enum changes
        // the logged value.
        int type = isPhoto ? Feed.Photo.Type.IMAGE.ordinal() : Feed.Photo.Type.VIDEO.ordinal();
        String content = mEditPresenter.getEditText();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("postText", content);
        jsonObject.addProperty("isSavePrevious", isSaveToDisk);
        jsonObject.addProperty("type", type);
        ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(30229)
                .elementPackageType(1)
                .urlPackageParams(new Gson().toJson(jsonObject))
                .elementPackageAction2("POST_BUTTON"))
                .log();
        // The click is logged before this check, so offline taps are recorded too; when offline,
        // only an error toast is shown.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }

        if (LoginHelper.LoginManager.getInstance().isLogin()) {
            submitAfterLogin();
        } else {
            // submitAfterLogin is passed as the login callback, so the upload starts only when
            // login calls it.
            LoginHelper.LoginManager.getInstance().login(0, this::submitAfterLogin);
        }
    }

    /**
     * 发布上传任务的方法
     */
    private void submitAfterLogin() {
        finishPagesAndUpload();
        mView.onSubmitted();
    }

    private void finishPagesAndUpload() {
        //将界面弹出并开启上传
        try {
            // Each screen class is looked up once and finished when found (index not -1); any
            // exception is printed and swallowed so this activity still closes and the upload
            // still starts.
            int pickIndex = ActivityStack.indexOf(PickActivity.class);
            if (pickIndex != -1) {
                ActivityStack.takeInstance(pickIndex).finish();
            }
            int previewIndex = ActivityStack.indexOf(EditPhotoActivity.class);
            if (previewIndex != -1) {
                ActivityStack.takeInstance(previewIndex).finish();
            }
            int editVideoIndex = ActivityStack.indexOf(EditVideoActivity.class);
            if (editVideoIndex != -1) {
                ActivityStack.takeInstance(editVideoIndex).finish();
            }
            int editCoverIndex = ActivityStack.indexOf(EditCoverActivity.class);
            if (editCoverIndex != -1) {
                ActivityStack.takeInstance(editCoverIndex).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        getAttachActivity().finish();

        //通知首页切换
        EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_feed");
        // With the event above, this requests the feed page and child tab 0 on the home screen.
        EventPublish.publish("EVENT_REQUEST_SWITCH_CHILD_TAB", Integer.valueOf(0));
        // The cover path is read from the image presenter at this moment, so a cover replaced
        // after an editing round-trip is the one uploaded; the caption is also read again here.
        UploadService.start(getContext(), mUploadImagePresenter.mCoverPath
                , mEditPresenter.getEditText(), isPhoto);
    }
}
