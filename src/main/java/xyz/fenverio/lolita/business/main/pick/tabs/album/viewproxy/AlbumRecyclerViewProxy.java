/*
 * Sets up the local album's photo list. The adapter is built from the presenter and the select
 * mode, then attached with a four-column grid.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;

import xyz.fenverio.lolita.business.main.pick.tabs.album.adapter.AlbumRecyclerAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.album.presenter.AlbumRecyclerPresenter;

/**
 * 本地相册图片列表的ViewProxy（每行4列）
 */
public class AlbumRecyclerViewProxy extends ViewProxy<AlbumRecyclerPresenter, KwaiRecyclerView> {
    /**
     * Public, so code outside the proxy can reach the adapter once initObjects has built it.
     */
    public AlbumRecyclerAdapter mRecyclerAdapter;
    /**
     * Passed to the adapter unchanged and fixed for the proxy's life.
     */
    private final boolean multipleSelect;

    public AlbumRecyclerViewProxy(BaseFragment fragment, int viewId, boolean multipleSelect) {
        super(fragment, viewId);
        this.multipleSelect = multipleSelect;
    }

    @Override
    public void initObjects() {
        mRecyclerAdapter = new AlbumRecyclerAdapter(mPresenter, multipleSelect);
    }

    @Override
    public void initData() {
        // Needs the adapter that initObjects created; it would be null if that step had not run
        // first.
        mView.setAdapter(mRecyclerAdapter);
        mView.setLayoutManager(new KwaiGridLayoutManager(getContext(), 4));
    }
}
