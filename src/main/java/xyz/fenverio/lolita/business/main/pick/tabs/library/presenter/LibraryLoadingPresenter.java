/*
 * Drives the loading, progress and error state of the library tab and publishes photo lists as
 * events instead of touching the list directly. On create it registers for navigator events and
 * tries to restore the default photos from cached navigator JSON. When navigator data arrives, or
 * a nav item is selected, it records the current nav item and paging cursor. loadPhotos then
 * fetches the first page for that item. The isLoading flag and mCurrentPCursor are shared with the
 * load-more callback in LibraryMorePhotosCallback.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;

import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.IPickService;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotosBean;
import xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy.LibraryLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;
import xyz.fenverio.lolita.framework.net.ApiFactory;

public class LibraryLoadingPresenter extends BasePresenter<LibraryLoadingViewProxy> {
    /**
     * Set while a request is in flight and cleared in onComplete, so overlapping loads are dropped
     * rather than queued.
     */
    public boolean isLoading;
    private IEventListener<NavLoadDoneEvent> mNavDataLoadDone =
        (id, event) -> onNavLoadDone(id, event);
    private IEventListener<PickNavItemBean> mOnNavSelectItemListener =
        (id, navItem) -> onNavItemSelected(id, navItem);
    public PickNavItemBean mCurrentNavItemBean;
    /**
     * Paging cursor from the last response; the value "no_more" marks the end, which hasNoMore
     * checks.
     */
    public String mCurrentPCursor = "";
    public IPickService mPickService;

  public LibraryLoadingPresenter(LibraryLoadingViewProxy viewProxy) {
    super(viewProxy);
  }

  /**
   * One listener serves both the done and error events and tells them apart by event id; any other
   * id leaves the view unchanged.
   */
  private boolean onNavLoadDone(String eventId, NavLoadDoneEvent event) {
      if ("EVENT_PICK_NAV_LOAD_ERROR".equals(eventId)) {
          mView.setProgressVisible(false);
          mView.setLoadErrorVisible(true);
      } else if ("EVENT_PICK_NAV_LOAD_DONE".equals(eventId)
              && event.getPickBottomTab() == PickBottomBarViewProxy.PickBottomTab.LIBRARY) {
          // The default photos from fresh navigator data replace any state restored from the cache
          // in onCreate.
          PickPhotosBean defaultNav = event.getPickNavBean().getDefaultPhotos();
          mCurrentPCursor = defaultNav.getPcursor();
          mCurrentNavItemBean = PickNavItemBean.parse(defaultNav);
          // publish the default photos to listeners
          EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_SUCCESS", defaultNav.getList());
          mView.setProgressVisible(false);
          mView.setLoadErrorVisible(false);
      }
    // Returns false for every event, as does onNavItemSelected.
    return false;
  }


    private boolean onNavItemSelected(String eventId, PickNavItemBean navItem) {
        mCurrentNavItemBean = navItem;
        loadPhotos();
    return false;
  }

  /**
   * Does nothing while another load runs or before any nav item is known from the cache, a nav
   * event or a selection.
   */
  public final void loadPhotos() {
    if (isLoading) {
      return;
    }
      if (mCurrentNavItemBean == null) {
          return;
      }
      isLoading = true;
      mView.setProgressVisible(true);
      mView.setLoadErrorVisible(false);
      // Requests 30 photos with an empty cursor, which always starts the selected item from its
      // first page.
      mPickService.fetchPhotos(30, "", mCurrentNavItemBean.getId(),
              new IRpcService.Callback<PickPhotosBean>() {
        @Override
        public void onSuccess(PickPhotosBean photosBean) {
            mView.setLoadErrorVisible(false);
            mCurrentPCursor = photosBean.getPcursor();
            EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_SUCCESS", photosBean.getList());
        }

        @Override
        public void onFailure(Exception e, PickPhotosBean parsing) {
            EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_FAILURE");
            mView.setLoadErrorVisible(true);
        }

        @Override
        public void onComplete(boolean isCanceled) {
            mView.setProgressVisible(false);
            isLoading = false;
        }
      });
  }
    @Override
    public void onCreate() {
        super.onCreate();
        // setup view
        mView.setProgressVisible(true);
        mView.setLoadErrorVisible(false);
        // create PickService API
        mPickService = ApiFactory.create(getContext(), IPickService.class);
        // register nav data
        EventPublish.register("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
        EventPublish.register("EVENT_PICK_NAV_LOAD_ERROR", mNavDataLoadDone);
        EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED",
                mOnNavSelectItemListener);
        // try cached nav data
        try {
            String navDataJson = StorageManager.getStorage("pick_photo_cache").getString("pick_library_navigator_data");
            PickNavBean navBean = new Gson().fromJson(navDataJson, PickNavBean.class);
            PickPhotosBean photoDefault = navBean.getDefaultPhotos();
            mCurrentPCursor = photoDefault.getPcursor();
            mCurrentNavItemBean = PickNavItemBean.parse(photoDefault);
            mView.setProgressVisible(false);
            mView.setLoadErrorVisible(false);
            // publish the default photos to listeners
            EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_SUCCESS", photoDefault.getList());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the navigator data (cached first, then from the server) ends the progress
        EventPublish.publish("EVENT_REQUEST_PICK_NAV_LOAD");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // un-register loading events
        EventPublish.unRegister("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
        EventPublish.unRegister("EVENT_PICK_NAV_LOAD_ERROR", mNavDataLoadDone);
        // un-register nav item select event
        EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
    }

    /**
     * Listeners are removed while the tab is hidden and added back when it is shown, so a hidden
     * tab ignores navigator events.
     */
    @Override
    public void onHiddenChanged(boolean hiddenChanged) {
        super.onHiddenChanged(hiddenChanged);
        if (hiddenChanged) {
            // un-register loading events
            EventPublish.unRegister("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
            EventPublish.unRegister("EVENT_PICK_NAV_LOAD_ERROR", mNavDataLoadDone);
            // un-register nav item select event
            EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED",
                    mOnNavSelectItemListener);
        } else {
            // register loading events
            EventPublish.register("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
            EventPublish.register("EVENT_PICK_NAV_LOAD_ERROR", mNavDataLoadDone);
            // register nav item select event
            EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED",
                    mOnNavSelectItemListener);
        }
    }

    /**
     * Returns true only after a response has set the cursor to "no_more"; the initial empty cursor
     * counts as having more.
     */
    public final boolean hasNoMore() {
        return "no_more".equals(mCurrentPCursor);
    }
}
