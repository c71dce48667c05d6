/*
 * Drives the refresh of an IM screen that shows two lists: conversations fetched from the IM SDK,
 * and a paged list of recommended users fetched over RPC. reload() starts both loads, and each
 * finished load sets its own completion flag and calls updateLoadingState(), which publishes a
 * network-fine event once both flags are set. Conversations are shown first with cached user names
 * and avatars, then rebuilt after fresh user info is written to the "im_user_info_cache" storage.
 * onCreate registers event-bus listeners and builds the RPC service, onStart and onStop attach the
 * conversation-change listener, and onDestroy undoes this and cancels pending requests. The two
 * public child presenters are dereferenced without null checks, so they must be assigned before
 * any refresh runs.
 */
package xyz.fenverio.lolita.business.main.im.presenter.conversation;

import android.text.TextUtils;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.imsdk.ImConversation;
import com.kwai.imsdk.ImManager;
import com.kwai.imsdk.ImResultCallback;
import com.kwai.imsdk.OnConversationChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.im.api.ImUserService;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserBean;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserListBean;
import xyz.fenverio.lolita.business.main.im.model.ImConversationItem;
import xyz.fenverio.lolita.business.main.im.helper.ImConversationHelper;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationRecommendViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationRefreshViewProxy;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;

public class ImConversationRefreshPresenter extends BasePresenter<ImConversationRefreshViewProxy>
    implements OnConversationChangeListener {
  /**
   * Set by whichever load finishes, and cleared only by reload() and the sync event, so they
   * record completion within the current refresh round.
   */
  private boolean isConversationListRefreshCompleted;
  private boolean isRecommendListRefreshCompleted;

  /**
   * Guards against overlapping requests: a refresh that is already running is not restarted, and
   * load-more refuses to start while one page is in flight.
   */
  private boolean isRecommendListRefreshing = false;
  private boolean isRecommendFetchingMore = false;
  public ImConversationRecommendPresenter mImConversationRecommendPresenter;
  public ImConversationListPresenter mImConversationListPresenter;
  private ImUserService mImUserService;
  /**
   * Cancel handles for the in-flight RPCs, kept so a newer request or onDestroy can abort them.
   */
  private ICancelFeature mLoadMoreRecommendListCancel;
  private ICancelFeature mRecommendListRefreshingCancel;
  /**
   * Paging cursor for recommended users. It is empty before the first page, replaced by each
   * successful response, and the value "no_more" stops further load-more calls.
   */
  private String pRecommendCursor = "";

  public ImConversationRefreshPresenter(ImConversationRefreshViewProxy view) {
    super(view);
  }

  /**
   * The listeners are held in fields so that the same instances can be passed to unRegister in
   * onDestroy.
   */
  private IEventListener mImLogoutListener = (key, param) -> onImLogoutEvent(key, param);
  private IEventListener mImConversationSyncListener =
      (key, param) -> onConversationSyncEvent(key, param);
  private IEventListener mNetworkRetryListener =
      (key, param) -> onNetworkRetryEvent(key, param);

  /**
   * On IM logout the conversation list is replaced with an empty one.
   */
  private boolean onImLogoutEvent(String key, Object param) {
    clearConversationList();
    return false;
  }

  /**
   * Both flags are reset but only conversations are reloaded, so updateLoadingState will not
   * publish the network-fine event until a recommend refresh also completes.
   */
  private boolean onConversationSyncEvent(String key, Object param) {
    this.isRecommendListRefreshCompleted = false;
    this.isConversationListRefreshCompleted = false;

    loadConversations();
    return false;
  }

  /**
   * A network retry request triggers a full reload of both lists.
   */
  private boolean onNetworkRetryEvent(String key, Object param) {
   reload();
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Reports a network error immediately if the device is offline when the presenter is created.
    if (!NetworkUtil.isNetworkConnected(this.getContext())) {
      EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_ERROR");
    }

    // The service exists only after onCreate; refresh methods called earlier would use a null
    // service.
    mImUserService = ApiFactory.create(this.getContext(), ImUserService.class);
    EventPublish.register("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY",
        mNetworkRetryListener);
    EventPublish.register("EVENT_IM_LOGOUT", mImLogoutListener);
    EventPublish.register("EVENT_IM_CONVERSATION_SYNC_FINISH", mImConversationSyncListener);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Conversation-change callbacks are received only between onStart and onStop, and each one
    // calls refreshConversations(true).
    ImManager.getInstance().addConversationChangeListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();

    ImManager.getInstance().removeConversationChangeListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY",
        mNetworkRetryListener);
    EventPublish.unRegister("EVENT_IM_LOGOUT", mImLogoutListener);
    EventPublish.unRegister("EVENT_IM_CONVERSATION_SYNC_FINISH", mImConversationSyncListener);

    // Cancels pending recommend requests so their callbacks do not touch the view after destroy.
    if (mLoadMoreRecommendListCancel != null) {
      mLoadMoreRecommendListCancel.cancel();
    }

    if (mRecommendListRefreshingCancel != null) {
      mRecommendListRefreshingCancel.cancel();
    }
  }

  private void clearConversationList() {
    ArrayList<ImConversationItem> imConversationItemList = new ArrayList<>();
    mImConversationListPresenter.updateConversations(imConversationItemList);
  }

  /**
   * When logged out, the list is cleared. With showLogin the login flow starts and the completion
   * flag is left unchanged; otherwise the conversation load counts as finished.
   */
  public final void refreshConversations(boolean showLogin) {
    if (!LoginHelper.Instance.get().isLoggedIn()) {
      clearConversationList();
      if (showLogin) {
        LoginHelper.Instance.get().startLogin(0, null);
      } else {
        isConversationListRefreshCompleted = true;
        updateLoadingState();
      }
      return;
    }
    loadConversations();
  }

  private void loadConversations() {
    ImConversationHelper.Instance.prepare();

    // If the IM layer is not ready after prepare(), the conversation load is treated as finished
    // with nothing fetched.
    if (!ImConversationHelper.isImReady()) {
      isConversationListRefreshCompleted = true;
      updateLoadingState();
      return;
    }

    ImManager.getInstance().fetchConversations(new ImResultCallback() {
      @Override
      public final void onSuccess(Object res) {
        @SuppressWarnings("unchecked") final List<ImConversation> sessionInfoList =
            (List<ImConversation>) res;
        // This early return leaves isConversationListRefreshCompleted unset, so the loading state
        // is not updated in this case.
        if (getAttachActivity() == null || getAttachActivity().isDestroyed() ||
            sessionInfoList == null) {
          return;
        }

        // The first pass uses whatever user info is already cached, so the list can be shown
        // without waiting for the network.
        List<ImConversationItem> currentConversations =
            applyCacheData(sessionInfoList);
        // An empty session list skips the user-info request entirely.
        if (!sessionInfoList.isEmpty()) {
          final String targetUids = getTargetUidsArray(sessionInfoList);
          mImUserService.getUserInfoById(targetUids,
              new IRpcService.CallbackAdapter() {
                @Override
                public final void onSuccess(Object result) {
                  final ImUserListBean resultActual =
                      (ImUserListBean) result;
                  // The cache is cleared before it is rewritten, so afterwards it holds only the
                  // users returned in this response.
                  StorageManager.getStorage("im_user_info_cache").clear();
                  for (final ImUserBean imUserBean : resultActual.getImUserBeanList()) {
                    StorageManager.getStorage("im_user_info_cache").putString(imUserBean.getTarget(),
                        new Gson().toJson(imUserBean));
                  }
                  // The same session list is rebuilt with the fresh cache. This update arrives
                  // after the immediate one below and replaces it.
                  final List<ImConversationItem> updatedConversations =
                      applyCacheData(sessionInfoList);
                  mImConversationListPresenter.updateConversations(updatedConversations);
                }
              });
        }
        // This runs right away, before the user-info request returns, and completion is marked
        // without waiting for that request.
        mImConversationListPresenter.updateConversations(currentConversations);
        isConversationListRefreshCompleted = true;
        updateLoadingState();
      }

      @Override public final void onError(int errCode, String msg) {
        isConversationListRefreshCompleted = true;
        updateLoadingState();
      }
    });
  }

  /**
   * Returns null when reading or parsing the cached JSON throws; callers then keep the item's own
   * name and avatar.
   */
  private static ImUserBean getCachedUserInfo(final String target) {
    try {
      final String jsonStr = StorageManager.getStorage("im_user_info_cache").getString(target);
      return new Gson().fromJson(jsonStr,
          ImUserBean.class);
    } catch (final Exception ex) {
      // ignore
    }
    return null;
  }

  /**
   * Joins the conversation targets in list order with commas. For example, targets a, b and c give
   * "a,b,c"; duplicates are kept.
   */
  private static String getTargetUidsArray(final List<ImConversation> sessionInfoList) {
    final List<String> targetUids = new ArrayList<>();
    for (final ImConversation sessionInfo : sessionInfoList) {
      targetUids.add(sessionInfo.target);
    }
    return TextUtils.join(",", targetUids.toArray());
  }

  /**
   * Produces one item per session, in the same order, overlaying the cached avatar and name where
   * an entry exists.
   */
  private List<ImConversationItem> applyCacheData(final List<ImConversation> sessionInfoList) {
    final List<ImConversationItem> currentConversation = new ArrayList<>();
    for (final ImConversation sessionInfo : sessionInfoList) {
      final ImConversationItem imConversationItem =
          new ImConversationItem(sessionInfo);
      final ImUserBean cachedImUserBean = getCachedUserInfo(imConversationItem.target);
      if (cachedImUserBean != null) {
        imConversationItem.avatar = ImageUrls.getHeadUrl(cachedImUserBean.getHead());
        imConversationItem.name = cachedImUserBean.getName();
      }
      currentConversation.add(imConversationItem);
    }
    return currentConversation;
  }

  /**
   * A load-more in progress is cancelled so the fresh first page is not mixed with an older page.
   */
  public final void refreshRecommendList() {
    if (isRecommendFetchingMore && mLoadMoreRecommendListCancel != null) {
      mLoadMoreRecommendListCancel.cancel();
    }

    // A refresh already in flight is not duplicated; the call only marks the recommend side as
    // complete.
    if (isRecommendListRefreshing) {
      isRecommendListRefreshCompleted = true;
      updateLoadingState();
      return;
    }
    if (mRecommendListRefreshingCancel != null) {
      mRecommendListRefreshingCancel.cancel();
    }

    isRecommendListRefreshing = true;
    // Refresh always requests the first page by passing an empty cursor.
    mRecommendListRefreshingCancel =
        mImUserService.fetchRecommendUserMore("",
            "false", new IRpcService.Callback() {
              @Override
              public final void onSuccess(Object result) {
                final ImUserListBean imUserListBean = (ImUserListBean) result;
                // clear the current recommend items before appending the fresh page
                KwaiDiffUtil.Instance.newIns()
                    .calculateDiffInnerItemAndUpdate(
                        ((ImConversationRecommendViewProxy) mImConversationRecommendPresenter.mView)
                            .mImConversationRecommendAdapter,
                        Collections.EMPTY_LIST)
                    .dispatchUpdatesToAdapter();
                mImConversationRecommendPresenter.appendRecommendUsers(imUserListBean);
                // The new cursor makes the next load-more continue from this page.
                pRecommendCursor = imUserListBean.getPcursor();
              }

              @Override
              public final void onFailure(Exception e, Object result) {
                final ImUserListBean imUserListBean = (ImUserListBean) result;
                e.printStackTrace();
                // Only errors that NetErrorHelper does not class as ignorable produce a toast.
                if (!NetErrorHelper.isNetworkError(e)) {
                  KwaiToast.error(getContext(),
                      R.string.toast_net_error).show();
                }
              }

              @Override
              public final void onComplete(boolean isCanceled) {
                // onComplete clears the in-flight flag after success, failure or cancel, so a
                // later refresh can start.
                isRecommendListRefreshing = false;
                isRecommendListRefreshCompleted = true;
                updateLoadingState();
              }
            });
  }

  /**
   * Returns false when a page or a refresh is already loading or the cursor says there are no more
   * pages, and true once a new request has been sent.
   */
  public final boolean loadMoreRecommendList() {
    if (isRecommendFetchingMore || isRecommendListRefreshing
        || "no_more".equals(pRecommendCursor)) {
      return false;
    }

    if (mLoadMoreRecommendListCancel != null) {
      mLoadMoreRecommendListCancel.cancel();
    }

    isRecommendFetchingMore = true;
    // The footer is shown before the request and hidden again in onComplete, whatever the outcome.
    mImConversationRecommendPresenter.showLoadMoreFooter();

    mLoadMoreRecommendListCancel = mImUserService.
        fetchRecommendUserMore(pRecommendCursor,
            "false", new IRpcService.Callback() {
              @Override
              public final void onSuccess(Object result) {
                final ImUserListBean imUserListBean = (ImUserListBean) result;
                mImConversationRecommendPresenter.appendRecommendUsers(imUserListBean);
                pRecommendCursor = imUserListBean.getPcursor();
              }

              @Override
              public final void onFailure(Exception e, Object result) {
                ImUserListBean imUserListBean = (ImUserListBean) result;
                e.printStackTrace();
                if (!NetErrorHelper.isNetworkError(e)) {
                  KwaiToast.error(getContext(),
                      R.string.toast_net_error).show();
                }
              }

              @Override
              public final void onComplete(boolean isCanceled) {
                // Clearing the handle and flag here lets the next load-more proceed.
                mLoadMoreRecommendListCancel = null;
                isRecommendFetchingMore =
                    false;
                // hide the load-more footer
                List footerStates = new ArrayList<>();
                // A single FALSE footer state makes the diff remove the load-more footer.
                footerStates.add(Boolean.FALSE);
                KwaiDiffUtil.Instance.newIns()
                    .calculateDiffFooterAndUpdate(
                        ((ImConversationRecommendViewProxy) mImConversationRecommendPresenter.mView)
                            .mImConversationRecommendAdapter,
                        footerStates)
                    .dispatchUpdatesToAdapter();
              }
            });
    return true;
  }

  @Override public final void onConversationChanged() {
    // Passing true means a logged-out user is sent to login whenever the SDK reports a change.
    this.refreshConversations(true);
  }

  @Override public final void onConversationListChanged() {
    this.refreshConversations(true);
  }

  public final void reload() {
    // Shows the spinner and resets both flags before starting the two loads, so completion is
    // tracked for this round only.
    mView.setRefreshing(true);
    isConversationListRefreshCompleted = false;
    isRecommendListRefreshCompleted = false;

    refreshConversations(true);
    refreshRecommendList();
  }

  public final void updateLoadingState() {
    // The spinner stops as soon as either list reports in; the check below only decides whether to
    // publish the network-fine event, which needs both lists complete and a live connection.
    mView.setRefreshing(false);
    if (this.isRecommendListRefreshCompleted &&
        this.isConversationListRefreshCompleted) {
      mView.setRefreshing(false);
      if (NetworkUtil.isNetworkConnected(this.getContext())) {
        EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_FINE");
      }
    }
  }

  /**
   * Enables or disables the root refresh view, which controls whether the user can start a
   * refresh.
   */
  public final void setRefreshEnabled(boolean enabled) {
    mView.getAndroidView().setEnabled(enabled);
  }
}
