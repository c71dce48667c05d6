package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy.StickerSearchTopBarViewProxy;

/** The search top bar; keyword changes go on to the results presenter. */
public class StickerSearchTopBarPresenter extends BasePresenter<StickerSearchTopBarViewProxy> {
    public StickerSearchRecyclerPresenter mStickerSearchRecyclerPresenter;

    public StickerSearchTopBarPresenter(StickerSearchTopBarViewProxy view) {
        super(view);
    }
}
