/*
 * Sets the save-to-album switch from the stored "upload_save_to_album" flag and disables it for
 * videos; setSaveToAlbum stores new choices, which UploadCommitPresenter.submit reads back.
 */
package xyz.fenverio.lolita.business.upload.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.business.upload.viewproxy.UploadSaveViewProxy;

/**
 * 用于控制保存到相册开关的Presenter
 */

public class UploadSavePresenter extends BasePresenter<UploadSaveViewProxy> {
    private boolean isPhoto;

    public UploadSavePresenter(UploadSaveViewProxy view, boolean isPhoto) {
        super(view);
        this.isPhoto = isPhoto;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean saveToAlbumFlag = StorageManager
                .getDefault().getBoolean("upload_save_to_album");
        mView.mKwaiSwitchCompat.setChecked(saveToAlbumFlag);
        // Only photos may be saved: for videos the switch keeps its stored state but is disabled.
        if (!isPhoto) {
            mView.setSaveEnabled(false);
        } else {
            mView.setSaveEnabled(true);
        }
    }

    public static void setSaveToAlbum(boolean enable) {
        boolean isSaveToDisk = StorageManager.getDefault().getBoolean(
                "upload_save_to_album", false
        );
        // The click is logged only when the value changes, but the flag is written every time.
        // Example: stored false and enable true logs "true" and then saves true.
        if (isSaveToDisk != enable) {
            ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                    .type(1)
                    .urlPackagePage(30229)
                    .elementPackageType(1)
                    .urlPackageParams(String.valueOf(enable))
                    .elementPackageAction2("SAVE_LOCAL"))
                    .log();
        }
        StorageManager.getDefault()
                .putBoolean("upload_save_to_album", enable);
    }
}
