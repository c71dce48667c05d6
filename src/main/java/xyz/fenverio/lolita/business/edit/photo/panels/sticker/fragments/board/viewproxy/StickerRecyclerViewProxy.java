/*
 * Sets up the sticker board's scrolling grid. It builds a four-column grid layout manager with
 * tuned scroll and fling rates, adds the sticker item spacing, and creates an adapter that is
 * given the presenter. The objects are created in initObjects and attached to the view only in
 * initData, so initData must run after initObjects or it would attach null.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.spacing.StickerItemDecoration;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.adapter.StickerBoardViewAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter.StickerRecyclerPresenter;

public class StickerRecyclerViewProxy extends ViewProxy<StickerRecyclerPresenter, KwaiRecyclerView> {

    private KwaiGridLayoutManager mKwaiGridLayoutManager;
    /**
     * Public, so code outside this proxy can reach the adapter directly.
     */
    public StickerBoardViewAdapter  mStickerBoardViewAdapter;

    public StickerRecyclerViewProxy(BaseFragment fragment, int rootRes) {
        super(fragment, rootRes);
    }

    @Override
    public void initObjects() {
        // four stickers per row
        mKwaiGridLayoutManager =
                new KwaiGridLayoutManager(getContext(), 4);
        // Scroll and fling are tuned separately: 0.85 on the layout manager and 0.9 on the
        // recycler view itself.
        mKwaiGridLayoutManager.setScrollVectorSpeedRate(0.85f);
        mView.setFlingVectorSpeedRate(0.9f);
        mView.addItemDecoration(new StickerItemDecoration(getContext()));

        // The adapter receives the presenter so that item actions can be routed back to it.
        mStickerBoardViewAdapter = new StickerBoardViewAdapter(mPresenter);
    }

    @Override
    public void initData() {
        mView.setLayoutManager(mKwaiGridLayoutManager);
        mView.setAdapter(mStickerBoardViewAdapter);
    }
}
