/*
 * Sets up the library photo grid, three columns wide, and loads further pages as the user scrolls
 * toward the end. onScrolled records the direction of scrolling in the presenter.
 * onScrollStateChanged uses that flag together with the loading presenter's paging state to decide
 * whether to fetch the next 30 photos. Results come back through LibraryMorePhotosCallback, and
 * LibraryRecyclerPresenter applies them to the adapter created here.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.main.pick.tabs.library.adapter.LibraryRecyclerAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryLoadingPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryMorePhotosCallback;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryRecyclerPresenter;

public class LibraryRecyclerViewProxy extends ViewProxy<LibraryRecyclerPresenter,KwaiRecyclerView> {

  public LibraryRecyclerAdapter mRecyclerAdapter;
  private KwaiGridLayoutManager mGridLayoutManager;

  private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LibraryRecyclerPresenter presenter = mPresenter;
          // The cast needs the layout manager set in initData to be a LinearLayoutManager
          // subclass.
          LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
          // 0, 1 and 2 are RecyclerView's idle, dragging and settling states, so the check runs on
          // every state change.
          if (newState == 1 || newState == 2 || newState == 0) {

              int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
              int totalItemCount = layoutManager.getItemCount();
              // Fetch the next page once the list is scrolled close to its end
              if (lastVisibleItemPosition >= totalItemCount - 1 - (7 < totalItemCount ? 7 : 0)) {
                  if (presenter.isSlidingToLast) {
                      if (presenter.mLoadingPresenter != null) {
                          LibraryLoadingPresenter loadingPresenter =
                              presenter.mLoadingPresenter;
                          if (!loadingPresenter.isLoading &&
                              !loadingPresenter.hasNoMore()) {
                              // isLoading and isLastPage are checked once more, together with a
                              // non-null nav item, whose id the request needs.
                              if (!loadingPresenter.isLoading
                                  && loadingPresenter.mCurrentNavItemBean != null
                                  && !loadingPresenter.hasNoMore()) {
                                  // isLoading is set before the request goes out, so further
                                  // scroll-state changes do not start a second fetch for the same
                                  // cursor.
                                  loadingPresenter.isLoading = true;
                                  loadingPresenter.mPickService.fetchPhotos(30,
                                      loadingPresenter.mCurrentPCursor,
                                      loadingPresenter.mCurrentNavItemBean.getId(),
                                      new LibraryMorePhotosCallback(loadingPresenter));
                              }
                          }
                      }
                  }
              }
          }
      }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LibraryRecyclerPresenter presenter = mPresenter;
          // A dy of 0 also clears the flag, so a fetch starts only after the latest scroll step
          // moved toward the end of the list.
          if (dy > 0) {
              presenter.isSlidingToLast = true;
          } else {
              presenter.isSlidingToLast = false;
          }
      }
  };

  public LibraryRecyclerViewProxy(BaseFragment fragment, int layoutId) {
    super(fragment, layoutId);
  }

  @Override
  public void initObjects() {
    mRecyclerAdapter = new LibraryRecyclerAdapter(mPresenter);
    // The adapter reads the RTL flag from the recycler view's own layout direction.
    mRecyclerAdapter.isRtl = RtlUtil.isRtl(mView);
    mGridLayoutManager = new KwaiGridLayoutManager(getContext(), 3);
  }

  @Override
  public void initData() {
    // Relies on the adapter and layout manager created in initObjects, so initObjects must run
    // first.
    mView.setAdapter(mRecyclerAdapter);
    mGridLayoutManager.setScrollVectorSpeedRate(0.85f);
    mView.setFlingVectorSpeedRate(0.9f);
    mView.setLayoutManager(mGridLayoutManager);
  }

  @Override
  public void setListener() {
    mView.addOnScrollListener(mOnScrollListener);
  }
}
