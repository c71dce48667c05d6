/*
 * Looks up the FrameLayout that holds the selected stickers. mFrameLayout is public and stays null
 * until findViews has run.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy;

import android.widget.FrameLayout;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerSelectedPresenter;

public class StickerSelectedViewProxy extends ViewProxy<StickerSelectedPresenter, FrameLayout> {

  public FrameLayout mFrameLayout;

  public StickerSelectedViewProxy(BaseFragment fragment,
      int rootViewId) {
    super(fragment, rootViewId);
  }

  @Override
  public void findViews() {
    super.findViews();
    mFrameLayout = (FrameLayout) findViewById(R.id.sticker_fragment_selected_sticker_container);
  }

  @Override
  public void initData() {
    // Adds nothing beyond the base behaviour.
    super.initData();
  }
}
