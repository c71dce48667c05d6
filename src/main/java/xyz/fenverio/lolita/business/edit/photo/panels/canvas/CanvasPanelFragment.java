/*
 * Hosts the canvas panel, whose layout holds a tab bar and a bottom bar; initObjects builds a view
 * proxy for each from this fragment and a view id and hands it to its own presenter.
 * CanvasTabBarPresenter swaps the ratio, arrange and background tab fragments, and
 * CanvasBottomBarPresenter handles leaving the panel.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter.CanvasBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter.CanvasTabBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy.CanvasBottomBarViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy.CanvasTabBarViewProxy;

public class CanvasPanelFragment extends BaseFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.edit_canvas_pannel_fragment_layout;
    }

    @Override
    public void initObjects() {
        CanvasTabBarViewProxy canvasTabBarViewProxy = new CanvasTabBarViewProxy(this,
                R.id.canvas_tab_bar);
        new CanvasTabBarPresenter(canvasTabBarViewProxy);
        CanvasBottomBarViewProxy canvasBottomBarViewProxy = new CanvasBottomBarViewProxy(this,
                R.id.canvas_top_bar_view);
        new CanvasBottomBarPresenter(canvasBottomBarViewProxy);
    }
}
