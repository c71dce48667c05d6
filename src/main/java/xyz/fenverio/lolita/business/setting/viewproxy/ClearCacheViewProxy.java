/*
 * Makes a settings row clear cached data on tap: the image disk cache, the two cache directories
 * from AppStorageDirs and the edit_cache preference store. A processing toast is shown afterwards.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.setting.presenter.ClearCachePresenter;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;

public class ClearCacheViewProxy extends ViewProxy<ClearCachePresenter, View> {

    public ClearCacheViewProxy(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }

    @Override
    public void initData() {
        ViewHelper.initItemView(mView);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(this::clearCache);
    }

    private void clearCache(View v) {
        // The four clear calls run in sequence inside the click handler. An exception from any of
        // them stops the later calls and the toast. Paths come from AppStorageDirs at click time,
        // so both directories are resolved fresh on each tap.
        KwaiImg.clearDiskCache();
        FileRenamer.deleteFile(AppStorageDirs.getCacheDir().getAbsolutePath());
        FileRenamer.deleteFile(AppStorageDirs.getExtraCacheDir().getAbsolutePath());
        StorageManager.of("edit_cache").clear();
        KwaiToast.info(mPresenter.getContext(), R.string.toast_clean_processing).show();
    }
}
