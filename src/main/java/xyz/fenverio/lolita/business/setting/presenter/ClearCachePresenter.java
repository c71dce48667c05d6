/*
 * Presenter for the clear-cache row that adds no behaviour of its own beyond binding the view to
 * BasePresenter.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.setting.viewproxy.ClearCacheViewProxy;

public class ClearCachePresenter extends BasePresenter<ClearCacheViewProxy> {

    public ClearCachePresenter(ClearCacheViewProxy clearCacheViewProxy) {
        super(clearCacheViewProxy);

    }
}
