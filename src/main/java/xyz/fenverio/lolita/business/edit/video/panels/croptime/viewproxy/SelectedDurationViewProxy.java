/*
 * Binds a TextView to SelectedDurationPresenter through the base ViewProxy, passing the fragment
 * and layout id straight through and adding no behavior of its own.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy;

import android.widget.TextView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.SelectedDurationPresenter;

public class SelectedDurationViewProxy extends ViewProxy<SelectedDurationPresenter, TextView> {
    public SelectedDurationViewProxy(BaseFragment fragment, int layoutId) {
        super(fragment, layoutId);
    }
}
