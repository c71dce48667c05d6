/*
 * Hosts the sticker search grid. It finds the recycler, the progress bar and the two message
 * views, and lays the recycler out as a four-column grid with adjusted scroll and fling rates. It
 * also creates the adapter that the presenter later fills. Each setter switches one panel between
 * VISIBLE and INVISIBLE for the presenter. The scroll listener does the paging: onScrolled records
 * whether the last movement was downward. When that holds and the last item is on screen,
 * onScrollStateChanged asks the presenter's service for the next page and appends it, stopping
 * once the list holds 102 items; the presenter's isFetchingMore and mLoadMoreCancel allow only one
 * page request at a time.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.GiphyList;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.spacing.StickerItemDecoration;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter.StickerSearchViewAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerSearchRecyclerPresenter;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;

public class StickerSearchRecyclerViewProxy
    extends ViewProxy<StickerSearchRecyclerPresenter, FrameLayout> {
  /**
   * Public so the presenter can fill it and the scroll listener can count its items.
   */
  public StickerSearchViewAdapter mStickerSearchViewAdapter;
  private KwaiGridLayoutManager mKwaiGridLayoutManager;
  private KwaiRecyclerView mKwaiRecyclerView;
  private KwaiProgressBar mKwaiProgressBar;
  private TextView mNoContentTextView;
  private TextView mNoNetworkTextView;

  public StickerSearchRecyclerViewProxy(BaseActivity activity, int id) {
    super(activity, id);
  }

  @Override
  public void findViews() {
    super.findViews();
    mKwaiRecyclerView = findViewById(R.id.ic_edit_sticker_search_recycler_view);
    mKwaiProgressBar = findViewById(R.id.ic_edit_sticker_search_progress_bar);
    mNoContentTextView = findViewById(R.id.ic_edit_sticker_search_no_content);
    mNoNetworkTextView = findViewById(R.id.ic_edit_sticker_search_no_network);
  }

  @Override
  public void initObjects() {
    mKwaiGridLayoutManager = new KwaiGridLayoutManager(getContext(), 4);
    mKwaiGridLayoutManager.setScrollVectorSpeedRate(0.85f);
    mKwaiRecyclerView.setFlingVectorSpeedRate(0.9f);
    mKwaiRecyclerView.addItemDecoration(new StickerItemDecoration(getContext()));
    // Created in initObjects so it exists before initData attaches it and before the presenter's
    // onCreate reads it.
    mStickerSearchViewAdapter = new StickerSearchViewAdapter(mPresenter);
  }

  @Override
  public void initData() {
    // The layout manager goes on before the adapter, and the scroll listener later casts it to
    // GridLayoutManager.
    mKwaiRecyclerView.setLayoutManager(mKwaiGridLayoutManager);
    mKwaiRecyclerView.setAdapter(mStickerSearchViewAdapter);
  }

  @Override
  public void setListener() {
    mKwaiRecyclerView.addOnScrollListener(mOnScrollListener);
  }

  public final void setRecyclerVisible(boolean visible) {
    // INVISIBLE rather than GONE, so hidden views keep their layout space.
    mKwaiRecyclerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  public final void setProgressVisible(boolean visible) {
    mKwaiProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  public final void setNoContentVisible(boolean visible) {
    mNoContentTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  public final void setNoNetworkVisible(boolean visible) {
    mNoNetworkTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Detaches the listener added in setListener.
    mKwaiRecyclerView.removeOnScrollListener(mOnScrollListener);
  }

  private RecyclerView.OnScrollListener mOnScrollListener =
      new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          StickerSearchRecyclerPresenter presenter = (mPresenter);
          // Paging only starts after a downward scroll; an upward last step leaves the list as it
          // is.
          if (!presenter.isSlidingDown) {
            //不是向下滑动
            return;
          }
          GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
          // These three are all the states RecyclerView defines, so the real gate is the last
          // visible position reaching itemCount - 1, meaning the end of the list is on screen.
          if ((newState == RecyclerView.SCROLL_STATE_DRAGGING
              || newState == RecyclerView.SCROLL_STATE_SETTLING
              || newState == RecyclerView.SCROLL_STATE_IDLE)
              && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            // A page is already on its way; isFetchingMore is cleared only in that request's
            // onComplete.
            if (presenter.isFetchingMore) {
              return;
            }
            if (presenter.mLoadMoreCancel != null) {
              presenter.mLoadMoreCancel.cancel();
            }
            //当前的item总数
            int itemsCount = presenter.mView.mStickerSearchViewAdapter.getItemCount();
            //如果item总数还没到102，就可以加载更多
            if (itemsCount < 102) {
              // For example, with 80 items, 80 + 40 = 120 >= 102, so the limit becomes 22 and the
              // list reaches exactly 102; with 40 items the limit stays 40.
              int nextLimit = 40;
              //分页加载，limit是下一页加载的数目
              if (itemsCount + nextLimit >= 102) {
                //加载到102为止
                nextLimit = 102 - itemsCount;
              } else {
                nextLimit = 40;
              }
              // Set before the request is sent, so scroll events that arrive while it is pending
              // return early.
              presenter.isFetchingMore = true;
              // The offset is the current data size, so each page starts where the list ends.
              presenter.mLoadMoreCancel = presenter.mStickerService
                  .searchStickerList(presenter.mKeyword, nextLimit,
                      (presenter).mStickerSearchViewAdapter.getInnerItemDataList().size(),
                      new IRpcService.Callback<GiphyList>() {
                        @Override
                        public void onFailure(Exception e, GiphyList giphyList) {
                          e.printStackTrace();
                          if (!NetErrorHelper.isNetworkError(e)) {
                            KwaiToast.error(
                                presenter.getContext(), R.string.toast_net_error).show();
                          }
                        }

                        @Override
                        public void onSuccess(GiphyList data) {
                          //添加新的数据
                          List<Giphy> news =
                              presenter.mStickerSearchViewAdapter.getInnerItemDataListBeNewone();
                          // The page is appended to a fresh list from the adapter, and a diff
                          // against the current items is sent to the adapter instead of a full
                          // notifyDataSetChanged.
                          news.addAll(data.getStickerLists());
                          //更新数据源和item
                          KwaiDiffUtil.Instance.newIns()
                              .calculateDiffInnerItemAndUpdate(presenter.mStickerSearchViewAdapter,
                                  news)
                              .dispatchUpdatesToAdapter();
                        }

                        @Override
                        public void onComplete(boolean success) {
                          // Runs after success or failure and clears both fields together, so the
                          // next scroll to the end can request again.
                          presenter.mLoadMoreCancel = null;
                          presenter.isFetchingMore = false;
                        }
                      });
            }
          }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          StickerSearchRecyclerPresenter presenter = (mPresenter);
          // A dy of 0 counts as not downward and turns paging off until the next downward step.
          if (dy > 0) {
            //下滑
            presenter.isSlidingDown = true;
          } else {
            //上滑
            presenter.isSlidingDown = false;
          }
        }
      };
}
