/*
 * Controls developer mode: onResume locks the switch in debug builds, and setDebugMode, called
 * from DeveloperViewProxy when the switch flips, stores the choice and applies it to logging,
 * WebView debugging and the QA service.
 */
package xyz.fenverio.lolita.business.superpage.presenter;

import android.webkit.WebView;

import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.business.superpage.viewproxy.DeveloperViewProxy;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.qahelper.QAServiceManager;

/**
 * 开发者模式的控制器
 */
public class DeveloperPresenter extends BasePresenter<DeveloperViewProxy> {


    public DeveloperPresenter(DeveloperViewProxy view) {
        super(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Debug builds always show the switch as checked (see DeveloperViewProxy.initObjects), so
        // it is disabled there and only other builds can toggle it.
        if (AppConfig.isDebug()) {
            mView.setSwitchEnabled(false);
        } else {
            mView.setSwitchEnabled(true);
        }
    }

    /**
     * 设置Debug模式
     *
     * @param enable 是否允许debug模式
     */
    public static void setDebugMode(boolean enable) {
        // The flag is saved first under "developer_mode", the key DeveloperViewProxy reads to
        // restore the switch; WebView content debugging is a static setting and applies to every
        // WebView in the app process.
        StorageManager.getDefault()
                .putBoolean("developer_mode", enable);
        L.isDebug = enable;
        //允许内嵌WebView被远程debug
        WebView.setWebContentsDebuggingEnabled(enable);
        if (enable) {
            QAServiceManager.bindQAService();
        } else {
            QAServiceManager.unbindQAService();
        }
    }
}
