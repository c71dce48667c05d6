/*
 * Builds the local album tab. onCreate reads the multiple-select flag from the fragment arguments,
 * and initObjects hands that flag to the recycler view proxy and presenter. initObjects also
 * builds a loading view proxy and presenter pair on the same fragment. Because initObjects reads
 * the field, it sees false unless onCreate has stored the argument first.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album;

import android.os.Bundle;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.presenter.PickMediaPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.album.presenter.AlbumLoadingPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.album.presenter.AlbumRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy.AlbumLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy.AlbumRecyclerViewProxy;

/**
 * 本地相册Fragment
 */
@SuppressWarnings("ConstantConditions")
public final class AlbumTabFragment extends BaseFragment {

    /**
     * Stays false when the fragment has no arguments bundle.
     */
    private boolean multipleSelect;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null)  {
            // Bundle.getBoolean returns false when the key is absent, so a missing flag means
            // single-select.
            multipleSelect = bundle.getBoolean(PickMediaPresenter.EXTRA_MULTIPLE_SELECT);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.album_fragment_layout;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void initObjects() {
        // Each presenter is built from a view proxy bound to this fragment and one view id from
        // the layout.
        AlbumLoadingViewProxy albumLoadingViewProxy = new AlbumLoadingViewProxy(this, R.id.album_load_progress);
        AlbumLoadingPresenter albumLoadingPresenter = new AlbumLoadingPresenter(albumLoadingViewProxy);

        // The same flag goes to both the view proxy and the presenter; the presenter's copy
        // decides how clicks behave.
        AlbumRecyclerViewProxy albumRecyclerViewProxy = new AlbumRecyclerViewProxy(this, R.id.album_photo_recyclerview, multipleSelect);
        AlbumRecyclerPresenter albumRecyclerPresenter = new AlbumRecyclerPresenter(albumRecyclerViewProxy, multipleSelect);
    }
}
