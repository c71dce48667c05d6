/*
 * Fallback header item that create returns when reflective construction fails; it accepts any View
 * and adds no behaviour.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;

import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderUnknownPresenter;

public class DetailHeaderUnknownViewProxy extends BaseDetailHeaderItemViewProxy<DetailHeaderUnknownPresenter, View> {
    public DetailHeaderUnknownViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }
}
