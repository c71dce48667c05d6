/*
 * Keeps the library tab's photo grid in step with data-load events and logs when the page is shown
 * or hidden. A single listener handles every load event and updates the adapter that the view
 * proxy owns, either by a diff against a new list or by a toast. Event registration follows
 * visibility: the listener is registered in onCreate and when the page is shown, and unregistered
 * in onDestroy and when it is hidden. The isHidden flag makes the resume and pause logging skip a
 * hidden page.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.logging.PickLogger;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.library.adapter.LibraryRecyclerAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy.LibraryRecyclerViewProxy;

public class LibraryRecyclerPresenter extends BasePresenter<LibraryRecyclerViewProxy> {

  /**
   * The return value is false for every event name.
   */
  private IEventListener<List<PickPhotoItemBean>> mLoadDoneListener = (eventName, dataList) -> {
    switch (eventName) {
      // A fresh load replaces the whole list: the diff is worked out against the new list and then
      // applied, and the grid jumps back to the first item.
      case "EVENT_LIBRARY_DATA_LOAD_SUCCESS": {
        LibraryRecyclerAdapter recyclerAdapter = mView.mRecyclerAdapter;
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(recyclerAdapter, dataList)
            .dispatchUpdatesToAdapter();
        mView.mView.scrollToPosition(0);
        break;
      }
      // A later page is appended to the adapter's current inner list, and the diff is then worked
      // out against the combined list. For example, 30 shown items plus 30 new ones gives a
      // 60-item list in which only the appended range differs.
      case "EVENT_LIBRARY_DATA_LOAD_MORE_DONE": {
        LibraryRecyclerAdapter recyclerAdapter = mView.mRecyclerAdapter;
        List<PickPhotoItemBean> itemBeanList = recyclerAdapter.getInnerItemDataListBeNewone();
        itemBeanList.addAll(dataList);
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(recyclerAdapter, itemBeanList)
            .dispatchUpdatesToAdapter();
        break;
      }
      // On a load failure, diffing against an empty list removes every item from the grid.
      case "EVENT_LIBRARY_DATA_LOAD_FAILURE": {
        LibraryRecyclerAdapter recyclerAdapter = mView.mRecyclerAdapter;
        List<PickPhotoItemBean> emptyList = new ArrayList<>();
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(recyclerAdapter, emptyList)
            .dispatchUpdatesToAdapter();
        break;
      }
      // A failed page load leaves the items already shown in place and only shows a network-error
      // toast.
      case "EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE":
        KwaiToast.error(getContext(), R.string.toast_net_error).show();
        break;
      default:
        break;
    }

    return false;
  };

  /**
   * Public so the scroll listener in LibraryRecyclerViewProxy can read the paging state. That
   * listener checks it for null before using it.
   */
  public LibraryLoadingPresenter mLoadingPresenter;

  /**
   * Written by the scroll listener as the list moves. It is true only after a scroll step with a
   * positive dy, and a later trigger near the end of the list needs it to be true.
   */
  public boolean isSlidingToLast;

  /**
   * Mirrors the last value passed to onHiddenChanged. While it is true, the lifecycle callbacks
   * skip their logging, because the hide was already logged when the page was hidden.
   */
  private boolean isHidden;

  /**
   * True between onPause and the next onResume, when the hide has already been logged by onPause.
   */
  private boolean isPaused;

  public LibraryRecyclerPresenter(LibraryRecyclerViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_LIBRARY_DATA_LOAD_SUCCESS",
        mLoadDoneListener);
    EventPublish.register("EVENT_LIBRARY_DATA_LOAD_FAILURE",
        mLoadDoneListener);
    EventPublish
        .register("EVENT_LIBRARY_DATA_LOAD_MORE_DONE", mLoadDoneListener);
    EventPublish.register("EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE", mLoadDoneListener);
    PickLogger.logLibraryPageShow();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_SUCCESS",
        mLoadDoneListener);
    EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_FAILURE",
        mLoadDoneListener);
    EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_MORE_DONE",
        mLoadDoneListener);
    EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE", mLoadDoneListener);
    if (!isHidden && !isPaused) {
      PickLogger.logLibraryPageHide();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    isPaused = false;
    if (!isHidden) {
      KwaiEvent.getIns().legacy().showEvent().action(3).status(1).urlPackagePage(30227).log();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    isPaused = true;
    if (!isHidden) {
      PickLogger.logLibraryPageHide();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    this.isHidden = hidden;
    // Unregistering while hidden means load events arriving then do not touch the adapter. Showing
    // the page registers the listener again.
    if (hidden) {
      PickLogger.logLibraryPageHide();

      EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_SUCCESS",
          mLoadDoneListener);
      EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_FAILURE",
          mLoadDoneListener);
      EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_MORE_DONE",
          mLoadDoneListener);
      EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE", mLoadDoneListener);
    } else {
      PickLogger.logLibraryPageShow();

      EventPublish.register("EVENT_LIBRARY_DATA_LOAD_SUCCESS",
          mLoadDoneListener);
      EventPublish.register("EVENT_LIBRARY_DATA_LOAD_FAILURE",
          mLoadDoneListener);
      EventPublish
          .register("EVENT_LIBRARY_DATA_LOAD_MORE_DONE", mLoadDoneListener);
      EventPublish.register("EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE", mLoadDoneListener);
    }
  }
}
