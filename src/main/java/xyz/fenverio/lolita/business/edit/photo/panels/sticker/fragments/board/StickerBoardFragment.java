/*
 * Hosts one sticker tab. The arguments bundle is kept, then two presenters are built over view
 * proxies for the refresh view and the recycler list, both reading the same tab data from that
 * bundle. The refresh presenter is then linked to the recycler presenter so tab selection can
 * reach it.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board;

import android.os.Bundle;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter.StickerRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter.StickerRefreshPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy.StickerRecyclerViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy.StickerRefreshViewProxy;

public class StickerBoardFragment extends BaseFragment implements IBaseView {

    private StickerRefreshPresenter refreshPresenter;
    private StickerRecyclerPresenter recyclerPresenter;
    private Bundle bundle;

    @Override
    public void parseBundle(Bundle bundle) {
        // Must run before initObjects; if the bundle stays null, both presenters keep a tab id of
        // 0 and no tab name or keywords.
        this.bundle = bundle;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_sticker_board_fragment_layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initObjects() {
        StickerRefreshViewProxy refreshViewProxy = new StickerRefreshViewProxy(this, R.id.sticker_board_refresh_view);
        // Both presenters read the tab id from the same bundle key, so the refresh presenter's
        // cache events carry the suffix the recycler presenter listens for.
        refreshPresenter = new StickerRefreshPresenter(refreshViewProxy, bundle);


        StickerRecyclerViewProxy recyclerViewProxy = new StickerRecyclerViewProxy(this, R.id.sticker_board_recycler_list);
        recyclerPresenter = new StickerRecyclerPresenter(recyclerViewProxy, bundle);
        // Lets the refresh presenter set isPageSelected on the recycler presenter when this tab is
        // selected or unselected.
        refreshPresenter.mStickerRecyclerPresenter = recyclerPresenter;
    }
}
