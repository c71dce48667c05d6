/*
 * Hosts the color tab. It supplies the picker layout and, in initObjects, pairs a root view proxy
 * and a recycler view proxy with their presenters.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter.ColorRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter.ColorRootPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy.ColorRecyclerViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy.ColorRootViewProxy;

public class ColorTabFragment extends BaseFragment {

  @Override
  public int getLayoutResId() {
    return R.layout.edit_text_color_picker_fragment_layout;
  }

  @Override
  public void initObjects() {
    // Each proxy is bound to its view id in the fragment layout, and the root pair is built before
    // the recycler pair.
    ColorRootViewProxy colorRootViewProxy = new ColorRootViewProxy(this,
        R.id.edit_text_color_root);
    new ColorRootPresenter(colorRootViewProxy);

    ColorRecyclerViewProxy colorRecyclerViewProxy = new ColorRecyclerViewProxy(this,
        R.id.edit_text_color_recycler_view);
    new ColorRecyclerPresenter(colorRecyclerViewProxy);
  }
}
