/*
 * Hosts the arrange tab: inflates its layout and binds an ArrangeScrollPresenter to a view proxy
 * built from this fragment and the arrange scroll view id.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.presenter.ArrangeScrollPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.viewproxy.ArrangeScrollViewProxy;

public class ArrangePanelFragment extends BaseFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.edit_canvas_arrange_fragment_layout;
    }

    @Override
    public void initObjects() {
        ArrangeScrollViewProxy scrollViewProxy = new ArrangeScrollViewProxy(this,
                R.id.arrange_scroll_view);
        new ArrangeScrollPresenter(scrollViewProxy);
    }
}
