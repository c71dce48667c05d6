/*
 * Wraps the downloads page's empty-state view, found by id, for its presenter. setVisible switches
 * it between VISIBLE and GONE, and GONE takes up no layout space.
 */
package xyz.fenverio.lolita.business.main.profile.download.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.profile.download.presenter.ProfileDownloadNoDataPresenter;

public class ProfileDownloadNoDataViewProxy extends ViewProxy<ProfileDownloadNoDataPresenter, View> {

    public ProfileDownloadNoDataViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    public void setVisible(boolean visible) {
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
