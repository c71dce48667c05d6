/*
 * Fetches recommended IM users page by page and feeds them to the paired ImRecommendListPresenter,
 * which must be assigned before any response arrives. refresh always sends an empty cursor, while
 * loadMore continues from the cursor stored by the last success. Two flags keep at most one
 * request of each kind running, and a refresh cancels a running load-more. A network-retry event,
 * registered in onCreate and removed in onDestroy, runs refresh again.
 */
package xyz.fenverio.lolita.business.main.im.presenter.recommend;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.Collections;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.api.ImUserService;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserListBean;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImRecommendRefreshViewProxy;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;

/**
 * im推荐刷新 功能实现
 */

public class ImRecommendRefreshPresenter extends BasePresenter<ImRecommendRefreshViewProxy> {

  public ImRecommendListPresenter mImRecommendListPresenter;

  private ImUserService mImUserService;
  private boolean isRefreshing = false;
  private boolean isFetchingMore = false;
  private String pCursor = "";
  private ICancelFeature mRefreshingCancel;
  private ICancelFeature mLoadMoreCancel;

  private IEventListener mNetworkRetryListener = (key, data) -> onNetworkRetry(key, data);

  public ImRecommendRefreshPresenter(ImRecommendRefreshViewProxy view) {
    super(view);
    mImUserService = ApiFactory.create(getContext(), ImUserService.class);
  }

  /**
   * The key and data are ignored; every retry event simply reruns refresh.
   */
  private boolean onNetworkRetry(String key, Object data) {
    refresh();
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (!NetworkUtil.isNetworkConnected(getContext())) {
      EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_ERROR");
    }
    EventPublish.register("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY", mNetworkRetryListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY", mNetworkRetryListener);
  }

  public final void refresh() {
    // The indicator is turned on even when a refresh is already running and this call returns
    // early; the running request's onComplete turns it off again.
    mView.setRefreshing(true);
    if (isFetchingMore && mLoadMoreCancel != null) {
      mLoadMoreCancel.cancel();
    }
    if (isRefreshing) {
      return;
    }
    if (mRefreshingCancel != null) {
      mRefreshingCancel.cancel();
    }
    isRefreshing = true;
    // Unlike loadMore this sends an empty cursor instead of pCursor; the stored cursor changes
    // only on success, so a failed refresh keeps the old one.
    mRefreshingCancel = mImUserService.fetchRecommendUserMore("", "true", new IRpcService.Callback<ImUserListBean>() {
      @Override
      public void onSuccess(ImUserListBean result) {
        ImUserListBean imUserListBean = result;
        // clear the current recommend items before appending the fresh page
        KwaiDiffUtil.Instance.newIns()
            .calculateDiffInnerItemAndUpdate(mImRecommendListPresenter.mView.mImRecommendListAdapter,
                Collections.EMPTY_LIST)
            .dispatchUpdatesToAdapter();
        mImRecommendListPresenter.appendRecommendUsers(imUserListBean);
        pCursor = imUserListBean.getPcursor();
      }

      @Override
      public void onFailure(Exception e, ImUserListBean result) {
        e.printStackTrace();
        // A toast appears only when NetErrorHelper.isNetworkError returns false.
        if (!NetErrorHelper.isNetworkError(e)) {
          KwaiToast.error(getContext(), R.string.toast_net_error).show();
        }
      }

      @Override
      public void onComplete(boolean cancelled) {
        isRefreshing = false;
        mView.setRefreshing(false);
        // Network-fine is published after every finished refresh, cancelled or not, whenever the
        // device is connected.
        if (NetworkUtil.isNetworkConnected(getContext())) {
          EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_FINE");
        }
      }
    });
  }

  /**
   * Returns true only when a new request was started; false while either request is running or
   * once the server cursor equals "no_more".
   */
  public final boolean loadMore() {
    if (isFetchingMore || isRefreshing) {
      return false;
    }
    if ("no_more".equals(pCursor)) {
      return false;
    }
    if (mLoadMoreCancel != null) {
      mLoadMoreCancel.cancel();
    }
    isFetchingMore = true;
    // The footer shown here is hidden again in onComplete.
    mImRecommendListPresenter.showLoadingFooter();
    mLoadMoreCancel = mImUserService.fetchRecommendUserMore(pCursor, "true", new IRpcService.Callback<ImUserListBean>() {
      @Override
      public void onSuccess(ImUserListBean result) {
        ImUserListBean imUserListBean = result;
        mImRecommendListPresenter.appendRecommendUsers(imUserListBean);
        pCursor = imUserListBean.getPcursor();
      }

      @Override
      public void onFailure(Exception e, ImUserListBean result) {
        e.printStackTrace();
        if (!NetErrorHelper.isNetworkError(e)) {
          KwaiToast.error(getContext(), R.string.toast_net_error).show();
        }
      }

      @Override
      public void onComplete(boolean cancelled) {
        // Clearing the handle and the flag here lets the next scroll start another page.
        mLoadMoreCancel = null;
        isFetchingMore = false;
        mImRecommendListPresenter.hideLoadingFooter();
      }
    });
    return true;
  }
}
