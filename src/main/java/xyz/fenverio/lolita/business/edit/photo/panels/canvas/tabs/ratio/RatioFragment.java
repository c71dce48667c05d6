/*
 * Inflates the canvas ratio tab and binds a RatioGroupViewProxy on ratio_btn_root to a new
 * RatioGroupPresenter.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.presenter.RatioGroupPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.viewproxy.RatioGroupViewProxy;

public class RatioFragment extends BaseFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.edit_canvas_ratio_fragment_layout;
    }

    @Override
    public void initObjects() {
        super.initObjects();
        final RatioGroupViewProxy viewProxy = new RatioGroupViewProxy(this,
                R.id.ratio_btn_root);
        // The presenter is not stored here; it is built around the view proxy, like
        // ColorPickerPresenter passing its proxy to BasePresenter.
        new RatioGroupPresenter(viewProxy);
    }
}
