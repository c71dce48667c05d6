/* The save-to-album row of the upload screen: the switch stores each change through the presenter. */
package xyz.fenverio.lolita.business.upload.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.switchs.KwaiSwitchCompat;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.upload.presenter.UploadSavePresenter;

public class UploadSaveViewProxy extends ViewProxy<UploadSavePresenter, View> {
    public KwaiSwitchCompat mKwaiSwitchCompat;

    public UploadSaveViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void findViews() {
        mKwaiSwitchCompat = findViewById(R.id.upload_save_switch);
    }

    /**
     * Disabling greys the whole row to 40% opacity, but only the switch stops taking input;
     * enabling restores full opacity.
     */
    public final void setSaveEnabled(boolean enabled) {
        mKwaiSwitchCompat.setEnabled(enabled);
        mView.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void setListener() {
        // Every checked change goes straight to the static UploadSavePresenter.setSaveToAlbum, so
        // no presenter instance is needed to store it.
        mKwaiSwitchCompat.setOnCheckedChangeListener(
                (button, checked) -> UploadSavePresenter.setSaveToAlbum(checked));
    }
}
