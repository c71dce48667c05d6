/*
 * Shows or hides the local album's loading view, which the fragment finds by the id passed to the
 * constructor. GONE removes the view from layout instead of only hiding it.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.pick.tabs.album.presenter.AlbumLoadingPresenter;

/**
 * 本地相册加载中的ViewProxy
 */
public class AlbumLoadingViewProxy extends ViewProxy<AlbumLoadingPresenter, View> {

    /**
     * The view id is found in the given fragment's layout.
     */
    public AlbumLoadingViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    public final void setProgressVisible(boolean visible) {
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
