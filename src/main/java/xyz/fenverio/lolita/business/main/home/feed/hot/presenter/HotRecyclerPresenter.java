/*
 * Feeds one tab of the hot list from an event bus and a shared cache. Listeners keyed with the tab
 * id pull feed lists out of CacheStorage and push them into the adapter, either wholesale or
 * through a diff, and write merged lists back under the tab's refresh cache key so later lookups
 * see the same list. Lifecycle hooks register the listeners in onCreate and remove the same
 * instances in onDestroy, time how long the selected tab stays visible for stats, and stop
 * playback on pause. Autoplay needs the page to be selected and either a stored opt-in or wifi.
 * Results from other screens delete, update or replace a feed in the cached list.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.fenverio.lolita.ab.AbKeys;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.feed.hot.adapter.HotFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy.HotRecyclerViewProxy;
import xyz.fenverio.lolita.framework.network.policy.NetworkPlayPolicy;

public class HotRecyclerPresenter extends BasePresenter<HotRecyclerViewProxy> {


    /**
     * Both stay -1 when no bundle is passed; with a bundle, Bundle.getInt gives 0 for a missing
     * key. mTabId is appended to every per-tab event key and cache key, so presenters sharing an
     * id would receive each other's events.
     */
    private int mTabPosition = -1;
    public int mTabId = -1;

    /**
     * Assigned from outside; onRefreshDone dereferences it, so it must be set before this tab's
     * refresh-done event fires.
     */
    public HotRefreshPresenter mRefreshPresenter;//下拉刷新
    public HotRecyclerClickPresenter mHotRecyclerClickPresenter;

    /**
     * Taken from the view proxy in onCreate and null before then; the listeners that use it are
     * only registered in onCreate.
     */
    public HotFeedAdapter mAdapter;

    //所有监听器
    private IEventListener mFeedLoadDoneListener;
    /**
     * Kept in fields so onDestroy unregisters the very instances that onCreate registered.
     */
    private IEventListener<Boolean> mHiddenChangedListener;
    private IEventListener mScrollToTopListener;
    private IEventListener mLogoutSuccess;
    private IEventListener mRefreshDoneListener;
    private IEventListener mFetchMoreDoneListener;
    private IEventListener mDeleteUploadFeedListener;
    private IEventListener mAutoPlayGrantedListener;
    private Bundle mBundle;

    /**
     * Holds elapsedRealtime when the selected tab became visible; 0 means no open interval, so the
     * hidden listener and onPause never report the same span twice.
     */
    long mEnterTabTimestamp; // 时间戳，用于统计

    /**
     * Gates both duration stats and autoplay; nothing in this class sets it.
     */
    boolean isPageSelected; // 是否被选中(外部传入赋值)
    /**
     * Static, so the autoplay prompt appears at most once per process across all tab presenters,
     * whatever the user answers.
     */
    private static boolean autoPlayDialogShown;

    public boolean isSlidingDown;


    public HotRecyclerPresenter(HotRecyclerViewProxy hotRecyclerViewProxy, Bundle bundle) {
        super(hotRecyclerViewProxy);

        this.mFeedLoadDoneListener = (event, data) -> onFeedDataLoaded(event, data);
        this.mHiddenChangedListener = new IEventListener<Boolean>() {
            @Override
            public final boolean onEvent(String key, Boolean hidden) {
                // Unselected tabs ignore visibility changes. Example: shown at 10,000 ms and
                // hidden at 25,000 ms logs 15,000 ms for mTabId and resets the stamp to 0, so a
                // second hidden event logs nothing.
                if (isPageSelected) {
                    if (hidden) {
                        if (mEnterTabTimestamp != 0) {
                            FeedStatsReporter.logTabUseDuration(mTabId, SystemClock.elapsedRealtime() - mEnterTabTimestamp);
                            mEnterTabTimestamp = 0;
                        }
                    } else {
                        mEnterTabTimestamp = SystemClock.elapsedRealtime();
                    }
                }
                return false;
            }
        };
        this.mScrollToTopListener = (event, data) -> onScrollToTop(event, data);
        this.mLogoutSuccess = (event, data) -> onLogoutSuccess(event, data);
        this.mRefreshDoneListener = (event, data) -> onRefreshDone(event, data);
        this.mFetchMoreDoneListener = (event, data) -> onFetchMoreDone(event, data);
        this.mDeleteUploadFeedListener = (event, data) -> onDeleteUploadFeed(event, data);
        this.mAutoPlayGrantedListener = (event, data) -> onAutoPlayGranted(event, data);


        mBundle = bundle;
        if (mBundle != null) {
            mTabPosition = mBundle.getInt("HOME_FEED_FRAGMENT_INDEX");
            mTabId = mBundle.getInt("HOME_FEED_TAB_ID");
        }

        // Built after the bundle is read so it gets the real tab id rather than -1; its adapter is
        // filled in during onCreate.
        mHotRecyclerClickPresenter = new HotRecyclerClickPresenter(this, mTabId);
    }


    /**
     * 从缓存中取出 data 指定的列表，刷新或追加到 adapter
     *
     * @param event
     * @param data  缓存的 key
     * @return
     */
    private boolean onFeedDataLoaded(String event, Object data) {
        // Refresh replaces the whole list, while load-more below appends and diffs. A null payload
        // means no data arrived: the spinner is closed, current items are kept, and a network
        // error is published only if the list is empty.
        if (event.equals("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId)) {
            //核心代码：把缓存中的数据取出来，传递给adapter
            if (data == null) {
                mView.finishRefreshing();
                if (mAdapter.getInnerItemDataList().isEmpty()) {
                    EventPublish.publish("EVENT_ON_FEED_NETWORK_ERROR" + mTabId);
                }
                return true;
            } else {
                // The payload is the cache key, not the list itself.
                List<Feed> list = (List<Feed>) CacheStorage.getInstance().get(String.valueOf(data));
                mAdapter.setInnerItemDataList(list);
                mView.finishRefreshing();
                mAdapter.notifyDataSetChanged();

                // Runs after notifyDataSetChanged so autoplay looks at the new item views.
                mView.autoPlayCurrentItem();
            }
        } else if (event.equals("EVENT_REQUEST_FEED_LOADMORE_DATA_TO_ADAPTER_FROM_CACHE" + mTabId)) {
            //核心代码：把缓存中的数据取出来，传递给adapter
            List<Feed> list = (List<Feed>) CacheStorage.getInstance().get(String.valueOf(data));

            // An empty or missing page changes nothing, leaving adapter and cache as they were.
            if (list == null || list.isEmpty()) {
                return true;
            }

            // The page is appended to the list from getInnerItemDataListBeNewone. The merged list
            // is stored under the refresh cache key so the cache holds every loaded item, which
            // onActivityResult later reads. Example: 20 shown plus 10 loaded stores 30 and diffs
            // 30 against 20.
            List<Feed> beforeList = mAdapter.getInnerItemDataListBeNewone();
            beforeList.addAll(list);

            CacheStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, beforeList);

            KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, beforeList).dispatchUpdatesToAdapter();

        }
        // Both cache events report true, unlike the other listeners, which return false.
        return true;
    }


    /**
     * Uses the inner recycler's layout manager; scrollToPosition jumps without animation.
     */
    private boolean onScrollToTop(String event, Object data) {
        //回到顶部
        mView.mView.getLayoutManager().scrollToPosition(0);
        return true;
    }


    private boolean onLogoutSuccess(String event, Object data) {
        // Inside this experiment group the listener does nothing.
        if (KwaiAB.read(AbKeys.AutoPlay.EXPERIMENT.first).isGroup(AbKeys.AutoPlay.EXPERIMENT.second)) {
            return false;
        }
        //在退出登录，遍历一遍列表，把喜欢的标志都置为false
        if (event.equals("EVENT_ON_LOGOUT_SUCCESS")) {
            List<Feed> list = mAdapter.getInnerItemDataListBeNewone();
            Iterator<Feed> iterator = list.iterator();

            while (iterator.hasNext()) {
                Feed allFeedsEntity = iterator.next();
                allFeedsEntity.getPhoto().liked = false;
            }

            this.mAdapter.setInnerItemDataList(list);
            this.mAdapter.notifyDataSetChanged();

        }
        return false;
    }

    private boolean onRefreshDone(String event, Object data) {
        // A finished refresh immediately requests the next page, but only while connected; offline
        // it does nothing.
        if (NetworkUtil.isNetworkConnected(getContext())) {
            mRefreshPresenter.loadMore();
        }
        return false;
    }

    private boolean onDeleteUploadFeed(String event, Object data) {
        // The payload must be a Feed. Matching uses equals, and the adapter and cache are only
        // touched when the feed is present.
        Feed feed = (Feed) data;
        List<Feed> list = mAdapter.getInnerItemDataListBeNewone();

        if (list.contains(feed)) {
            list.remove(feed);
            // 刷新列表
            KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, list).dispatchUpdatesToAdapter();
            //更新缓存
            CacheStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, list);
        }
        return false;
    }

    /**
     * Fired by enableAutoPlay, so the item in view starts playing as soon as the user opts in,
     * without a scroll.
     */
    private boolean onAutoPlayGranted(String event, Object data) {
        mView.autoPlayCurrentItem();
        return false;
    }

    @Override
    public void onCreate() {
        // The adapter is shared with the click presenter before any listener can fire; every
        // registration happens before super.onCreate.
        this.mAdapter = mView.mHotRecycleAdapter;
        mHotRecyclerClickPresenter.mAdapter = mAdapter;
        EventPublish.register("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mFeedLoadDoneListener);
        EventPublish.register("EVENT_REQUEST_FEED_LOADMORE_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mFeedLoadDoneListener);
        EventPublish.register("EVENT_REQUEST_FEED_SCROLL_TO_TOP" + mTabId, mScrollToTopListener);
        EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLogoutSuccess);
        EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLogoutSuccess);
        EventPublish.register("EVENT_ON_FEED_REFRESH_DONE" + mTabId, mRefreshDoneListener);
        EventPublish.register("EVENT_ON_PREFETCH_DONE" + mTabId, mFetchMoreDoneListener);
        EventPublish.register("EVENT_ON_FEED_PAGER_HIDDEN_CHANGED", mHiddenChangedListener);
        EventPublish.register("EVENT_DELETE_UPLOAD_FEED", mDeleteUploadFeedListener);
        EventPublish.register("event_auto_play_turn_on", mAutoPlayGrantedListener);
        super.onCreate();

        L.i("RecyclerPresenter", "onCreate" + mTabId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opens a stats interval and applies the stored mute preference to the player manager
        // through both setMuted and the muted field.
        if (isPageSelected) {
            mEnterTabTimestamp = SystemClock.elapsedRealtime();

            FeedPlayerManager.getInstance().setMuted(StorageManager.getInstance().getBoolean("mute_enable", false));
            FeedPlayerManager.getInstance().muted = StorageManager.getInstance().getBoolean("mute_enable", false);
        }
        L.i("RecyclerPresenter", "onResume" + mTabId);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the interval opened in onResume or by the hidden listener. Playback stops whether
        // or not the page is selected.
        if (isPageSelected && mEnterTabTimestamp != 0) {
            FeedStatsReporter.logTabUseDuration(mTabId, SystemClock.elapsedRealtime() - mEnterTabTimestamp);
            mEnterTabTimestamp = 0;
        }
        mView.stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each key below must match its onCreate registration exactly, tab suffix included.
        mView.stopPlay();

        EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mFeedLoadDoneListener);
        EventPublish.unRegister("EVENT_REQUEST_FEED_LOADMORE_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mFeedLoadDoneListener);
        EventPublish.unRegister("EVENT_REQUEST_FEED_SCROLL_TO_TOP" + mTabId, mScrollToTopListener);
        EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS", mLogoutSuccess);
        EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLogoutSuccess);
        EventPublish.unRegister("EVENT_ON_FEED_REFRESH_DONE" + mTabId, mRefreshDoneListener);
        EventPublish.unRegister("EVENT_ON_PREFETCH_DONE" + mTabId, mFetchMoreDoneListener);
        EventPublish.unRegister("EVENT_ON_FEED_PAGER_HIDDEN_CHANGED", mHiddenChangedListener);
        EventPublish.unRegister("EVENT_DELETE_UPLOAD_FEED", mDeleteUploadFeedListener);
        EventPublish.unRegister("event_auto_play_turn_on", mAutoPlayGrantedListener);
    }

    /**
     * 自动播放|选中的当前任务
     */
    public final void autoPlayItem(RecyclerView recyclerView, int position) {
        // Only the selected page may start playback.
        if (!isPageSelected) {
            return;
        }

        // Without an opt-in and off wifi nothing plays. The prompt shows at most once; its
        // positive button publishes the event that brings playback back through onAutoPlayGranted.
        if (!StorageManager.getInstance().getBoolean("auto_play_enable", false)
                && !NetworkPlayPolicy.isWifiConnected()) {
            if (!autoPlayDialogShown) {
                new KwaiDialog.Builder(getContext())
                        .content(getString(R.string.dialog_auto_play_content))
                        .positiveButton(getString(R.string.dialog_auto_play_granted), dialog -> enableAutoPlay(dialog))
                        .negativeButton(getString(R.string.dialog_auto_play_denied), dialog -> disableAutoPlay(dialog))
                        .show();
                autoPlayDialogShown = true;
            }
            return;
        }

        //find target view
        View targetView = recyclerView.getLayoutManager().findViewByPosition(position);
        if (targetView != null) {
            KwaiPlayerView kwaiPlayerView = targetView.findViewById(R.id.feed_item_video_view);
            // position indexes the same list the adapter shows.
            List<Feed> list = mAdapter.getInnerItemDataListBeNewone();
            if (list.isEmpty()) {
                return;
            }
            Feed feed = list.get(position);
            // Skips a feed that is already current so scrolling onto it does not restart playback.
            if (kwaiPlayerView == null
                    || feed == null
                    || feed.equals(FeedPlayerManager.getInstance().currentFeed)) {
                return;
            }
            // Refreshes the mute state from storage right before playing, since it may have
            // changed since onResume.
            FeedPlayerManager.getInstance().muted = StorageManager.getInstance().getBoolean("mute_enable", false);
            FeedPlayerManager.getInstance().play(feed, kwaiPlayerView);
        }
    }

    /**
     * Static because it touches only storage and the bus; the published event is picked up by
     * every registered presenter.
     */
    private static void enableAutoPlay(Dialog dialog) {
        StorageManager.getInstance().putBoolean("auto_play_enable", true);
        EventPublish.publish("event_auto_play_turn_on");
        dialog.dismiss();
    }


    /**
     * Stores the refusal; because the shown flag stays set, later calls on mobile data return
     * without prompting again.
     */
    private static void disableAutoPlay(Dialog dialog) {
        StorageManager.getInstance().putBoolean("auto_play_enable", false);
        dialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save recycler view state
        HotRecyclerViewProxy hotViewProxy = mView;
        // Saves the recycler's view hierarchy into a SparseArray under a key suffixed with the tab
        // id, so several tabs can save into one bundle without overwriting each other.
        SparseArray<Parcelable> stateArray = new SparseArray<>();
        ((KwaiRecyclerView) hotViewProxy.mView).saveHierarchyState(stateArray);
        outState.putSparseParcelableArray("hot_recycler_view_"
                + ((HotRecyclerPresenter) hotViewProxy.mPresenter).mTabId, stateArray);
    }

    @Override
    public void onRestoreSaveInstanceState(Bundle savedInstanceState) {
        super.onRestoreSaveInstanceState(savedInstanceState);

        // restore recycler view state
        HotRecyclerViewProxy hotViewProxy = mView;
        // Null when nothing was saved under this tab's key, and then restoring is skipped.
        SparseArray<Parcelable> stateArray = savedInstanceState.getSparseParcelableArray(
                "hot_recycler_view_"
                + ((HotRecyclerPresenter) hotViewProxy.mPresenter).mTabId);
        if (stateArray != null) {
            ((KwaiRecyclerView) hotViewProxy.mView).restoreHierarchyState(stateArray);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 1000 and 1010 share one path: the returned feed is matched by equals against
        // the cached list. An index of -1 or a different tab id ignores the result.
        if ((requestCode == 1000
                || requestCode == 1010)
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    String strFeed = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
                    Feed resultFeed = new Gson().fromJson(strFeed, Feed.class);
                    int index = data.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1);
                    if (index == -1) {
                        return;
                    }
                    // tabid不一致不能删除详情feed
                    int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
                    if (tabId != mTabId) {
                        return;
                    } else {
                        // Deleting releases the player first if the feed is a video, comparing the
                        // type to the VIDEO ordinal, then removes the feed from the cached list,
                        // stores it and diffs; no count update follows.
                        boolean isDelete = data.getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false);
                        if (isDelete) {
                            // 删除此条feed
                            //如果是视频
                            if (resultFeed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                                FeedPlayerManager.getInstance().releasePlayer();
                            }
                            List<Feed> list = (List<Feed>) CacheStorage.getInstance().get("CACHE_REFRESH_FEED_DATA_LIST" + mTabId);
                            if (list != null) {
                                list.remove(resultFeed);
                                CacheStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, list);
                                KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, list).dispatchUpdatesToAdapter();
                            }
                            return;
                        } else if (resultFeed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                            //恢复播放
                            KwaiRecyclerView recyclerView = mView.getAndroidView();
                            View targetView = recyclerView.getLayoutManager().findViewByPosition(index);
                            if (targetView != null) {
                                KwaiPlayerView kwaiPlayerView = targetView.findViewById(R.id.feed_item_video_view);
                                if (kwaiPlayerView != null) {
                                    FeedPlayerManager.getInstance().resumeWithSurface(kwaiPlayerView, true);
                                }
                            }
                        }

                        List<Feed> list = (List<Feed>) CacheStorage.getInstance().get("CACHE_REFRESH_FEED_DATA_LIST" + mTabId);
                        // newList is a shallow copy, so setCount and setComments change the same
                        // Feed object the old cached list holds before the diff is dispatched.
                        List<Feed> newList = new ArrayList<>(list);

                        int feedIndex = newList.indexOf(resultFeed);
                        if (feedIndex != -1) {
                            Feed feed = newList.get(feedIndex);
                            if (feed != null) {
                                feed.setCount(resultFeed.getCount());
                                feed.setComments(resultFeed.getComments());
                            }
                            // 更新cache的相关信息
                            CacheStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, newList);
                            KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, newList).dispatchUpdatesToAdapter();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1001
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    String strFeed = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
                    Feed resultFeed = new Gson().fromJson(strFeed, Feed.class);
                    int index = data.getIntExtra("RESULT_EXTRA_KEY_POSITION", -1);
                    if (index == -1) {
                        return;
                    }
                    // tabid不一致则不处理
                    int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
                    if (tabId != mTabId) {
                        return;
                    }

                    List<Feed> list = (List<Feed>) CacheStorage.getInstance().get("CACHE_REFRESH_FEED_DATA_LIST" + mTabId);
                    List<Feed> newList = new ArrayList<>(list);
                    newList.remove(index);
                    newList.add(index, resultFeed);

                    // 更新cache的相关信息
                    CacheStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, newList);
                    KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, newList).dispatchUpdatesToAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the footer data with a single false entry and dispatches the footer diff to the
     * adapter.
     */
    private boolean onFetchMoreDone(String event, Object data) {
        List<Object> footerList = new ArrayList<>();
        footerList.add(false);
        KwaiDiffUtil.Instance.newIns().calculateDiffFooterAndUpdate(mAdapter, footerList).dispatchUpdatesToAdapter();
        return false;
    }
}
