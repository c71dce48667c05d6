/*
 * Canvas background tab: after the layout is inflated, initObjects wraps the view with id
 * background_color_recycler_view in a ColorPickerViewProxy and builds a ColorPickerPresenter
 * around it. The presenter is not stored in a field here.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.presenter.ColorPickerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.viewproxy.ColorPickerViewProxy;

public class BackgroundPanelFragment extends BaseFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.edit_canvas_background_fragment_layout;
    }

    @Override
    public void initObjects() {
        ColorPickerViewProxy viewProxy = new ColorPickerViewProxy(this,
                R.id.background_color_recycler_view);
        new ColorPickerPresenter(viewProxy);
    }
}
