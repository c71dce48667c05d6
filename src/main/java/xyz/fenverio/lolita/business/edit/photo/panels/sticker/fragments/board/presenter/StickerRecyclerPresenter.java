/*
 * Fills one tab's sticker list from the shared in-memory cache. On creation it gives the adapter a
 * single header entry and subscribes to a refresh event named with the tab id. Each such event
 * carries a cache key; the list stored under that key becomes the adapter's items, and the whole
 * list is redrawn.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter;

import android.os.Bundle;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.adapter.StickerBoardViewAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy.StickerRecyclerViewProxy;

public class StickerRecyclerPresenter extends BasePresenter<StickerRecyclerViewProxy> implements IEventListener {
    private StickerBoardViewAdapter mStickerBoardViewAdapter;
    public int mTabId;
    private int mTabPosition;
    public String mTabName;
    public List<String> mTabKeywords;
    /**
     * Set by the refresh presenter when this tab is selected or unselected.
     */
    boolean isPageSelected;

    public StickerRecyclerPresenter(StickerRecyclerViewProxy viewProxy, Bundle bundle) {
        super(viewProxy);
        // Without a bundle every tab field keeps its default: id and position 0, name and keywords
        // null.
        if (bundle != null) {
            mTabId = bundle.getInt("INITIAL_STICKER_BOARD_FRAGMENT_TAB_ID", 0);
            mTabPosition = bundle.getInt("INITIAL_STICKER_BOARD_FRAGMENT_POSITION", 0);
            mTabName = bundle.getString("INITIAL_STICKER_BOARD_FRAGMENT_TAB_NAME");
            mTabKeywords = bundle.getStringArrayList("INITIAL_STICKER_BOARD_FRAGMENT_TAB_KEYWORDS");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        List<String> headerDataList = new ArrayList<>();
        headerDataList.add("");
        // The adapter comes from the view proxy, so the proxy must have built it before onCreate
        // runs.
        mView.mStickerBoardViewAdapter.setHeaderDataList(headerDataList);
        mStickerBoardViewAdapter = mView.mStickerBoardViewAdapter;
        // Tab 3, for example, listens on the event name ending in 3. onDestroy builds the same
        // name because mTabId is set only in the constructor.
        EventPublish.register("EVENT_REQUEST_STICKER_REFRESH_DATA_TO_ADAPTER_FROM_CACHE"+mTabId, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_REQUEST_STICKER_REFRESH_DATA_TO_ADAPTER_FROM_CACHE"+mTabId, this);
    }


    @Override
    public boolean onEvent(String event, Object data) {
        if (event.equals("EVENT_REQUEST_STICKER_REFRESH_DATA_TO_ADAPTER_FROM_CACHE"+mTabId)) {
            // Removes the sticky copy so the same key is not delivered again.
            EventPublish.removeStick(event);
            // A null key carries no list, so the current items stay as they are.
            if (data == null) {
                return true;
            }
            CacheStorage.init();
            // The lookup result is passed to the adapter without a null check.
            List<Giphy> giphies = (List<Giphy>)CacheStorage.get(String.valueOf(data));
            mStickerBoardViewAdapter.setInnerItemDataList(giphies);
            mStickerBoardViewAdapter.notifyDataSetChanged();
        }
        return true;
    }

}
