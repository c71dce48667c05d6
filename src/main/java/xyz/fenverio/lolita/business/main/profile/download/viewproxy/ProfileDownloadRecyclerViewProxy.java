/*
 * Prepares the downloads RecyclerView. initObjects creates the adapter around the proxy's
 * presenter, and initData sets up a three-column grid with a spacing decoration.
 */
package xyz.fenverio.lolita.business.main.profile.download.viewproxy;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.profile.download.adapter.ProfileDownloadRecycleAdapter;
import xyz.fenverio.lolita.business.main.profile.download.decoration.GridSpacingItemDecoration;
import xyz.fenverio.lolita.business.main.profile.download.presenter.ProfileDownloadRecyclerPresenter;

/** The downloads grid, three columns. */
public class ProfileDownloadRecyclerViewProxy
        extends ViewProxy<ProfileDownloadRecyclerPresenter, RecyclerView> {

    /**
     * Null until initObjects runs.
     */
    public ProfileDownloadRecycleAdapter mProfileDownloadRecycleAdapter;

    public ProfileDownloadRecyclerViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void initObjects() {
        mProfileDownloadRecycleAdapter = new ProfileDownloadRecycleAdapter(mPresenter);
    }

    @Override
    public void initData() {
        mView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The 2 dp spacing is converted to pixels with the display density and truncated to an
        // int. For example, density 3.0 gives 6 px, and density 2.625 gives 5.25, stored as 5.
        mView.addItemDecoration(new GridSpacingItemDecoration((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), true));
    }
}
