/*
 * Binds the developer-mode SwitchCompat inside the given container: its first state comes from the
 * build type and the stored "developer_mode" flag, and user toggles are forwarded to
 * DeveloperPresenter.setDebugMode.
 */
package xyz.fenverio.lolita.business.superpage.viewproxy;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.superpage.presenter.DeveloperPresenter;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

public class DeveloperViewProxy extends ViewProxy<DeveloperPresenter, View> {
    private SwitchCompat mSwitchCompat;

    public DeveloperViewProxy(BaseActivity context, int containerId) {
        super(context, containerId);
    }

    @Override
    public void findViews() {
        // The cast requires super_change_developer_switch to be a SwitchCompat in the layout; any
        // other view type throws ClassCastException.
        mSwitchCompat = (SwitchCompat) findViewById(R.id.super_change_developer_switch);
    }

    @Override
    public void initObjects() {
        super.initObjects();
        // Debug builds are always checked; other builds use the stored flag, whose default here is
        // false. setChecked notifies the change listener only when the state actually changes, so
        // this reaches setDebugMode only if setListener has already run.
        boolean defaultFlag = AppConfig.isDebug()
                || StorageManager.getDefault().getBoolean("developer_mode", AppConfig.isDebug());
        mSwitchCompat.setChecked(defaultFlag);
    }

    private void onSwitchChanged(CompoundButton view, boolean isChecked) {
        DeveloperPresenter.setDebugMode(isChecked);
    }

    @Override
    public void setListener() {
        mSwitchCompat.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    public final void setSwitchEnabled(boolean enabled) {
        mSwitchCompat.setEnabled(enabled);
    }
}
