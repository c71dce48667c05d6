/*
 * Drives the sticker search result grid: it takes the first extra-data string as the keyword,
 * debounces searches through a Handler, fetches a first page of 40 items and switches the view's
 * progress, empty, no-network and list panels around the request. The adapter belongs to the view
 * proxy, and onCreate keeps a reference so the request callbacks can fill it. Paging lives in the
 * view proxy's scroll listener. That listener reads and writes the public fields here (mKeyword,
 * mStickerService, isFetchingMore, mLoadMoreCancel, isSlidingDown), so page requests never
 * overlap. The lifecycle callbacks log a show event with the same urlPackagePage value and a
 * different action value each.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter;

import android.os.Handler;
import android.text.TextUtils;

import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.StickerService;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.GiphyList;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter.StickerSearchViewAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy.StickerSearchRecyclerViewProxy;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;

public class StickerSearchRecyclerPresenter extends BasePresenter<StickerSearchRecyclerViewProxy> {
  /**
   * Passed unchanged to both the first-page request and load-more; it stays null when extra data
   * is null or empty.
   */
  public String mKeyword;
  public StickerService mStickerService;
  /**
   * Set by the view proxy while a load-more request is in flight and cleared in that request's
   * onComplete, so further scroll events cannot start a second page request.
   */
  public boolean isFetchingMore = false;
  public StickerSearchViewAdapter mStickerSearchViewAdapter;
  /**
   * 当前正在刷新
   */
  boolean isRefreshing = false;
  /**
   * Handle of the pending load-more call, null when none; the scroll listener cancels it before
   * starting another.
   */
  public ICancelFeature mLoadMoreCancel;
  /**
   * Handle of the pending first-page call, cleared in onComplete and cancelled by requestSearch
   * before it issues a new one.
   */
  ICancelFeature mRefreshCancel;
  /**
   * Written by the view proxy's onScrolled: true only when the last scroll step had positive dy.
   */
  public boolean isSlidingDown = false;
  /**
   * Used only to delay searches; every scheduleSearch clears it first, so at most one search is
   * pending.
   */
  private Handler mDelayHandler = new Handler();

  public StickerSearchRecyclerPresenter(StickerSearchRecyclerViewProxy view, List<String> extraData) {
    super(view);
    mStickerService = ApiFactory.create(getContext(), StickerService.class);
    // Only the first element is used; any others are ignored.
    if (extraData != null && !extraData.isEmpty()) {
      this.mKeyword = extraData.get(0);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Caches the view proxy's adapter so the request callbacks below can reach it without going
    // through mView.
    mStickerSearchViewAdapter = mView.mStickerSearchViewAdapter;
    KwaiEvent.getIns()
             .legacy()
             .showEvent()
             .action(1)
             .status(1)
             .urlPackagePage(30395)
             .log();
    // The initial keyword goes through the same 300 ms debounce as later keywords.
    scheduleSearch();
  }

  @Override
  public void onResume() {
    super.onResume();
    KwaiEvent.getIns()
             .legacy()
             .showEvent()
             .action(3)
             .status(1)
             .urlPackagePage(30395)
             .log();
  }

  @Override
  public void onPause() {
    super.onPause();
    KwaiEvent.getIns()
             .legacy()
             .showEvent()
             .action(2)
             .status(1)
             .urlPackagePage(30395)
             .log();
  }

  /**
   * Called when the top bar's keyword changes; each call restarts the 300 ms timer, so fast typing
   * sends only the last keyword.
   */
  public final void setKeyword(String keyword) {
    this.mKeyword = keyword;
    scheduleSearch();
  }

  private void scheduleSearch() {
    // Pending searches are dropped before the isRefreshing check; a call during a refresh is
    // picked up again when that refresh completes with a different keyword.
    mDelayHandler.removeCallbacksAndMessages(null);
    if (isRefreshing) {
      return;
    }
    List<Giphy> dataList = mView.mStickerSearchViewAdapter.getInnerItemDataList();
    // When offline, results already on screen stay visible, and the no-network panel appears only
    // if the list is null or empty.
    if (NetworkUtil.isNetworkConnected(getContext())) {
      mDelayHandler.postDelayed(this::requestSearch, 300);
    } else if (dataList == null || dataList.isEmpty()) {
      mView.setNoNetworkVisible(true);
      mView.setNoContentVisible(false);
      mView.setRecyclerVisible(false);
      mView.setProgressVisible(false);
    }
  }

  private void requestSearch() {
    if (mRefreshCancel != null) {
      mRefreshCancel.cancel();
    }
    if (mLoadMoreCancel != null) {
      mLoadMoreCancel.cancel();
      mLoadMoreCancel = null;
    }
    isFetchingMore = false;
    final String requestedKeyword = mKeyword;
    mView.setProgressVisible(true);
    mView.setRecyclerVisible(false);
    mView.setNoContentVisible(false);
    mView.setNoNetworkVisible(false);
    // Blocks scheduleSearch until onComplete clears it.
    isRefreshing = true;
    // Offset 0 with limit 40 asks for a fresh first page, which replaces the list instead of
    // extending it.
    mRefreshCancel = mStickerService.searchStickerList(mKeyword, 40, 0, new IRpcService.Callback<GiphyList>() {
      @Override
      public void onFailure(Exception e, GiphyList giphyList) {
        e.printStackTrace();
        if (!NetErrorHelper.isNetworkError(e)) {
          KwaiToast.error(getContext(), R.string.toast_net_error).show();
        }
      }

      @Override
      public void onSuccess(GiphyList data) {
        mStickerSearchViewAdapter.setInnerItemDataList(data.getStickerLists());
        mStickerSearchViewAdapter.notifyDataSetChanged();
      }

      @Override
      public void onComplete(boolean success) {
        // A call cancelled in onDestroy still completes; the closed screen is left alone.
        if (mRefreshCancel == null) {
          return;
        }
        // Runs after both success and failure: the list is shown either way, and the no-content
        // panel appears on top when it holds no items.
        mView.setNoContentVisible(false);
        mView.setRecyclerVisible(true);
        mView.setProgressVisible(false);
        mView.setNoNetworkVisible(false);
        if (mStickerSearchViewAdapter.getInnerItemDataList().isEmpty()) {
          mView.setNoContentVisible(true);
        }
        mRefreshCancel = null;
        isRefreshing = false;
        if (!TextUtils.equals(requestedKeyword, mKeyword)) {
          scheduleSearch();
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    mDelayHandler.removeCallbacksAndMessages(null);
    if (mRefreshCancel != null) {
      mRefreshCancel.cancel();
      mRefreshCancel = null;
    }
    if (mLoadMoreCancel != null) {
      mLoadMoreCancel.cancel();
      mLoadMoreCancel = null;
    }
    super.onDestroy();
  }
}
