/*
 * Loads one tab's sticker list and tells the recycler presenter where to find it. On tab selection
 * it serves the list from the in-memory cache, or else from the JSON copy kept in the sticker
 * preference storage, and it fetches from the network whenever memory had nothing. A fetch result
 * goes to both caches. Each time a list is ready, a sticky event carries its memory cache key to
 * the recycler presenter. Only one fetch runs at a time, and a running fetch is cancelled on
 * unselect and on destroy.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.StickerService;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.GiphyList;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy.StickerRefreshViewProxy;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;

public class StickerRefreshPresenter extends BasePresenter<StickerRefreshViewProxy> implements IEventListener {

    protected StickerService mStickerService;
    /**
     * Handle of the fetch in flight; null when none runs.
     */
    protected ICancelFeature mRefreshCancel;
    int mTabId;
    private int mTabPosition;
    /**
     * Guards against overlapping fetches; set before the request and cleared only in onComplete.
     */
    protected boolean isRefreshing = false;
    /**
     * Assigned by the fragment after construction; every use checks it for null.
     */
    public StickerRecyclerPresenter mStickerRecyclerPresenter;
    public StickerRefreshPresenter(StickerRefreshViewProxy viewProxy, Bundle bundle) {

        super(viewProxy);
        // The service is created in the constructor, before onCreate registers for events, so a
        // fetch can start as soon as an event arrives.
        mStickerService = ApiFactory.create(getContext(), StickerService.class);
        if (bundle != null) {
            mTabId = bundle.getInt("INITIAL_STICKER_BOARD_FRAGMENT_TAB_ID", 0);
            mTabPosition = bundle.getInt("INITIAL_STICKER_BOARD_FRAGMENT_POSITION", 0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Event names end in the page index; page 3, for example, registers
        // EVENT_ON_STICKER_PAGER_SELECTED3.
        EventPublish.register("EVENT_ON_STICKER_PAGER_SELECTED"+mTabPosition, this);
        EventPublish.register("EVENT_ON_STICKER_PAGER_UNSELECTED"+mTabPosition, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_ON_STICKER_PAGER_SELECTED"+mTabPosition, this);
        EventPublish.unRegister("EVENT_ON_STICKER_PAGER_UNSELECTED"+mTabPosition, this);
        if(mRefreshCancel != null) {
            mRefreshCancel.cancel();
        }
    }

    private void fetchStickers() {
        // A call while a fetch runs returns at once, so requestRefresh and tab selection do not
        // start overlapping requests.
        if(isRefreshing) return;
        mView.setRefreshing(true);
        isRefreshing = true;
        mRefreshCancel = mStickerService.fetchStickerList(mTabId, new IRpcService.Callback<GiphyList>() {
            @Override
            public final void onFailure(Exception e, GiphyList giphies) {
                e.printStackTrace();
                // On a network error the shown list is left as it is.
                if (NetErrorHelper.isNetworkError(e)) {
                    // 无网络什么都不用做
                    return;
                }
                CacheStorage.init();
                //判断内存中是否有数据
                List<Giphy> disGiphies = (List<Giphy>)CacheStorage.get("CACHE_REFRESH_STICKER_DATA_LIST"+mTabId);
                // If memory holds a list, the failure changes nothing; only without one is the
                // persisted JSON used.
                if (disGiphies == null) {
                    String dataString = StorageManager.getStorage("sticker").getString("sticker_cache_key"+mTabId, null);
                    // With no persisted JSON a null key is sent, which the recycler presenter
                    // ignores after clearing the sticky event.
                    if (TextUtils.isEmpty(dataString)) {
                        //本地没有数据
                        notifyCacheUpdated(null);
                    } else {
                        //本地有数据
                        try {
                            List<Giphy> dateList = new Gson().fromJson(dataString,
                                    new TypeToken<List<Giphy>>(){}.getType());
                            CacheStorage.init();
                            CacheStorage.put("CACHE_REFRESH_STICKER_DATA_LIST"+mTabId, dateList);
                            notifyCacheUpdated("CACHE_REFRESH_STICKER_DATA_LIST"+mTabId);
                        } catch (JsonSyntaxException e2) {
                            // Unreadable JSON is deleted so it is not parsed again, and a null key
                            // is sent.
                            e2.printStackTrace();
                            StorageManager.getStorage("sticker").remove("sticker_cache_key" + mTabId);
                            notifyCacheUpdated(null);
                        }
                        // The error toast shows only when a persisted string existed, whether or
                        // not it parsed.
                        KwaiToast.error(getContext(), R.string.toast_net_error).show();
                    }
                }
            }

            @Override
            public final void onSuccess(GiphyList data) {
                // Memory is updated before the key is published, because the recycler presenter
                // reads the list by that key when the event arrives. The same list is also stored
                // as JSON under sticker_cache_key plus the tab id.
                List<Giphy> dateList = data.getStickerLists();
                //更新内存中的数据
                CacheStorage.init();
                CacheStorage.put("CACHE_REFRESH_STICKER_DATA_LIST"+mTabId, dateList);
                //将数据写入本地缓存
                String targetString = new Gson().toJson(dateList);
                StorageManager.getStorage("sticker").putString("sticker_cache_key"+mTabId, targetString);
                notifyCacheUpdated("CACHE_REFRESH_STICKER_DATA_LIST"+mTabId);
            }

            @Override
            public final void onComplete(boolean success) {
                // Resets the spinner, the handle and the guard after each fetch; the done event is
                // published only when the fetch succeeded.
                mView.setRefreshing(false);
                mRefreshCancel = null;
                isRefreshing = false;
                if(success) {
                    EventPublish.publish("EVENT_ON_STICKER_REFRESH_DONE"+mTabId);
                }
            }

        });
    }


    protected final void notifyCacheUpdated(String cacheKey) {
        // A sticky publish keeps the last key for a listener that registers later, and the
        // recycler presenter removes it on receipt. With tab 5 the key is
        // CACHE_REFRESH_STICKER_DATA_LIST5.
        EventPublish.publishStick("EVENT_REQUEST_STICKER_REFRESH_DATA_TO_ADAPTER_FROM_CACHE"+mTabId, cacheKey);
    }

    @Override
    public boolean onEvent(String event, Object data) {

        // On selection, a memory hit is shown without a network request; otherwise a fetch always
        // follows, even after the persisted list was shown.
        if (event.equals("EVENT_ON_STICKER_PAGER_SELECTED"+mTabPosition)) {
            EventPublish.removeStick(event);
            //首次从本地缓存取数据
            CacheStorage.init();
            //判断内存中是否有数据
            if (CacheStorage.contains("CACHE_REFRESH_STICKER_DATA_LIST"+mTabId)) {
                notifyCacheUpdated("CACHE_REFRESH_STICKER_DATA_LIST"+mTabId);
            } else {
                if (StorageManager.getStorage("sticker").contains("sticker_cache_key"+mTabId)) {
                    try {
                        String targetString = StorageManager.getStorage("sticker").getString("sticker_cache_key"+mTabId, null);
                        // A stored but empty string shows nothing yet and leaves the list to the
                        // fetch.
                        if(!TextUtils.isEmpty(targetString)) {
                            List<Giphy> dateList = new Gson().fromJson(targetString,
                                    new TypeToken<List<Giphy>>(){}.getType());
                            CacheStorage.init();
                            CacheStorage.put("CACHE_REFRESH_STICKER_DATA_LIST"+mTabId, dateList);
                            notifyCacheUpdated("CACHE_REFRESH_STICKER_DATA_LIST"+mTabId);
                        }
                    }catch (Exception e) {
                        // Any failure here deletes the stored JSON and sends a null key; the fetch
                        // below still runs.
                        e.printStackTrace();
                        StorageManager.getStorage("sticker").remove("sticker_cache_key" + mTabId);
                        notifyCacheUpdated(null);
                    }
                    fetchStickers();
                } else {
                    this.fetchStickers();
                }
            }
            if(mStickerRecyclerPresenter != null) {
                mStickerRecyclerPresenter.isPageSelected = true;
            }
        } else if (event.equals("EVENT_ON_STICKER_PAGER_UNSELECTED"+mTabPosition)){
            // Unselecting cancels a running fetch; isRefreshing is cleared only in onComplete.
            if(mRefreshCancel != null) {
                mRefreshCancel.cancel();
            }
            if(mStickerRecyclerPresenter != null) {
                mStickerRecyclerPresenter.isPageSelected = false;
            }
        }
            // Returns false for every event, whereas the recycler presenter returns true.
            return false;
    }


    /**
     * Public entry point for a refresh, held to the same one-fetch guard.
     */
    public final void requestRefresh() {
        this.fetchStickers();
    }
}
