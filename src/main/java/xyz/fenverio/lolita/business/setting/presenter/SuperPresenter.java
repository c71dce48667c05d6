/*
 * Shows the super row only when the boolean preference super_mode in the default store is true,
 * treating it as false if unset, and reads it again on every resume so a change made elsewhere
 * shows once the screen returns.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import xyz.fenverio.lolita.business.setting.viewproxy.SuperViewProxy;

public class SuperPresenter extends BasePresenter<SuperViewProxy> {
    public SuperPresenter(SuperViewProxy superViewProxy) {
        super(superViewProxy);
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isSuperMode = StorageManager.getDefault().getBoolean("super_mode", false);
        if (isSuperMode) {
            mView.setVisible(true);
        } else {
            mView.setVisible(false);
        }
    }
}
