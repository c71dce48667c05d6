/*
 * Keeps the auto-play switch in step with the boolean preference auto_play_enable in the default
 * store: onCreate reads it into the view, as false if unset, and the static saveAutoPlayEnabled
 * logs the value and writes it back.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.business.setting.viewproxy.AutoPlayViewProxy;

public class AutoPlayPresenter extends BasePresenter<AutoPlayViewProxy> {

    public AutoPlayPresenter(AutoPlayViewProxy autoPlayViewProxy) {
        super(autoPlayViewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The key must match the one saveAutoPlayEnabled writes.
        boolean isOpen = StorageManager.getDefault().getBoolean("auto_play_enable", false);
        mView.setAutoPlay(isOpen);
    }

    public static void saveAutoPlayEnabled(boolean isCheck) {
        L.i("AutoPlayPresenter", "isCheck:" + isCheck);
        StorageManager.getDefault().putBoolean("auto_play_enable", isCheck);
    }
}
