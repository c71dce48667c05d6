/*
 * Builds the sticker panel from three view proxy and presenter pairs, each bound to a container in
 * the panel layout: the selected sticker area, the tab pager and the bottom bar. The only wiring
 * between them is that the bottom bar presenter gets a reference to the selected sticker
 * presenter.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerSelectedPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerTabPagerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerBottomBarViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerSelectedViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerTabPagerViewProxy;

public class StickerPanelFragment extends BaseFragment {

  private StickerSelectedPresenter stickerSelectedPresenter;
  private StickerBottomBarPresenter stickerBottomBarPresenter;

  @Override
  public int getLayoutResId() {
    return R.layout.edit_sticker_pannel_fragment_layout;
  }

  @Override
  public void initObjects() {
    StickerSelectedViewProxy stickerSelectedViewProxy = new StickerSelectedViewProxy(this,
        R.id.sticker_fragment_selected_sticker_container);
    stickerSelectedPresenter = new StickerSelectedPresenter(stickerSelectedViewProxy);

    StickerTabPagerViewProxy stickerTabPagerViewProxy = new StickerTabPagerViewProxy(this,
        R.id.sticker_fragment_container);
    // No reference is kept; only the constructor is called, with this proxy.
    new StickerTabPagerPresenter(stickerTabPagerViewProxy);

    StickerBottomBarViewProxy stickerBottomBarViewProxy = new StickerBottomBarViewProxy(
        this, R.id.sticker_top_bar_view);
    stickerBottomBarPresenter = new StickerBottomBarPresenter(stickerBottomBarViewProxy);
    // The selected presenter is built first so it exists here, and the field is assigned only
    // after the bottom bar presenter's constructor has returned.
    stickerBottomBarPresenter.mStickerSelectedPresenter = stickerSelectedPresenter;
  }

}
