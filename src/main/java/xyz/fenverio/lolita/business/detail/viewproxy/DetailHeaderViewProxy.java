/*
 * Proxy for the header container ViewGroup; all of its behaviour comes from the base ViewProxy and
 * DetailHeaderPresenter.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.view.ViewGroup;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderPresenter;

public class DetailHeaderViewProxy extends ViewProxy<DetailHeaderPresenter, ViewGroup> {
    public DetailHeaderViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }
}
