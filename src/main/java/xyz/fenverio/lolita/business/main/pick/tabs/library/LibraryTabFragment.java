/*
 * Fragment for the library tab that inflates the library layout and wires two view proxy and
 * presenter pairs. One pair drives the photo RecyclerView and the other the loading and error
 * area. The recycler presenter is stored, and the loading presenter is handed to it so the two can
 * coordinate.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryLoadingPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy.LibraryLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy.LibraryRecyclerViewProxy;

public final class LibraryTabFragment extends BaseFragment implements IBaseView {
  private LibraryRecyclerPresenter presenter;

  @Override
  public final int getLayoutResId() {
    return R.layout.library_fragment_layout;
  }

  @Override
  public final void initObjects() {
    LibraryRecyclerViewProxy recyclerViewProxy =
        new LibraryRecyclerViewProxy(this, R.id.library_photo_recyclerview);
    this.presenter = new LibraryRecyclerPresenter(recyclerViewProxy);
    LibraryLoadingViewProxy loadingViewProxy = new LibraryLoadingViewProxy(this, R.id.library_load_root);
    LibraryLoadingPresenter loadingPresenter = new LibraryLoadingPresenter(loadingViewProxy);
    // This fragment keeps no other reference to the loading presenter, so it is reached only
    // through the recycler presenter's field.
    this.presenter.mLoadingPresenter = loadingPresenter;
  }
}
