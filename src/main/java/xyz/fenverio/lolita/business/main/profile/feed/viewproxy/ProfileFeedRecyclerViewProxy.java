/*
 * Sets up the profile feed list and drives its paging. initObjects builds a vertical layout
 * manager, the fling and scroll speed rates, and an adapter made from the presenter and its tab
 * id. initData attaches the layout manager and an 8dp item decoration. onScrolled records on the
 * presenter whether the last movement was downward. onScrollStateChanged reads that flag and, near
 * the list's end, either asks the presenter to load more or updates the footer and logs an event
 * when the refresh presenter reports no more data. The scroll listener is added in setListener and
 * removed in onDestroy.
 */
package xyz.fenverio.lolita.business.main.profile.feed.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.main.profile.feed.adapter.ProfileFeedAdapter;
import xyz.fenverio.lolita.business.main.profile.feed.decoration.ProfileFeedItemDecoration;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedRecyclerPresenter;

public class ProfileFeedRecyclerViewProxy extends
    ViewProxy<ProfileFeedRecyclerPresenter, KwaiRecyclerView> {

  public ProfileFeedAdapter mProfileFeedRecycleAdapter;
  private LinearLayoutManager mLinearLayoutManager;

  public ProfileFeedRecyclerViewProxy(BaseFragment fragment, int layoutId) {
    super(fragment, layoutId);
  }

  @Override
  public void initObjects() {
    // The layout manager is created here but attached only in initData, and the cast below needs
    // it to be a KwaiLinearLayoutManager.
    mLinearLayoutManager = new KwaiLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
        false);
    ((KwaiLinearLayoutManager) mLinearLayoutManager)
        .setScrollVectorSpeedRate(0.85f);
    // The fling rate is set on the view itself, while the 0.85 scroll rate above is set on the
    // layout manager.
    mView.setFlingVectorSpeedRate(0.9f);
    // The adapter is given mPresenter and its mTabId, so mPresenter must already be set when
    // initObjects runs.
    mProfileFeedRecycleAdapter = new ProfileFeedAdapter(getContext(), mPresenter,
        mPresenter.mTabId);

    mView.setAdapter(mProfileFeedRecycleAdapter);
  }

  @Override
  public void initData() {
    mView.setLayoutManager(mLinearLayoutManager);

    // The value 8 is converted from dp to pixels for the screen's density; at a density of 2.0 the
    // decoration gets 16 pixels.
    mView.addItemDecoration(new ProfileFeedItemDecoration(getContext(),
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
            getResources().getDisplayMetrics())));

    mView.setShadowShouldBeShownWhenScrolling(false);
  }


  @Override
  public void setListener() {
    super.setListener();
    mView.addOnScrollListener(mOnScrollListener);
  }


  private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      ProfileFeedRecyclerPresenter presenter = mPresenter;
      if (presenter.isSlidingDown) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // This is the number of items before the end at which loading starts early, applied only
        // when the list holds more than 2 items.
        int preloadOffset = 2;
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING
            || newState == RecyclerView.SCROLL_STATE_SETTLING
            || newState == RecyclerView.SCROLL_STATE_IDLE) {
          // For example, with 20 items the threshold is 20 - 1 - 2 = 17, so loading starts once
          // item 17 is the last visible one. With 2 items the offset is dropped and the threshold
          // is 1. With 0 items the threshold is -1, which findLastVisibleItemPosition's -1 for an
          // empty list also meets.
          int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
          int itemCount = layoutManager.getItemCount();
          // load more once the list is scrolled close to its last item
          if (lastVisiblePosition >= itemCount - 1 - (2 >= itemCount ? 0 : preloadOffset)) {
            // When there is no more data, the footer's spinner is hidden and the event is logged on
            // every qualifying state change, and loadMore is skipped.
            if (presenter.mRefreshPresenter.isNoMoreData()) {
              // nothing left to load: show the footer instead
              List footerData = new ArrayList<>();
              // The single FALSE entry is the footer data; the diff is calculated against
              // presenter.mAdapter and dispatched to it.
              footerData.add(Boolean.FALSE);
              KwaiDiffUtil.Instance.newIns()
                  .calculateDiffFooterAndUpdate(presenter.mAdapter, footerData)
                  .dispatchUpdatesToAdapter();
              KwaiEvent.getIns().legacy().clickEvent().type(9).urlPackagePage(30210)
                  .elementPackageName("pull_up").elementPackageAction(801).log();
              return;
            }
            presenter.loadMore();
          }
        }
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      ProfileFeedRecyclerPresenter presenter = mPresenter;
      // Any positive dy counts as moving down. A dy of zero or less, including the zero-offset
      // calls RecyclerView makes after layout, clears the flag, which stops paging until the next
      // downward scroll.
      if (dy > 0) {
        presenter.isSlidingDown = true;
        return;
      }
      presenter.isSlidingDown = false;
    }
  };


  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the listener that setListener added.
    mView.removeOnScrollListener(mOnScrollListener);
  }
}
