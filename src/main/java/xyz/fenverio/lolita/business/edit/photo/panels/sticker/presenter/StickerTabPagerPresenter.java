/*
 * Manages the sticker tab pager. On creation it restores the tab list from a JSON cache in the
 * "sticker" storage, moves to the stored default tab and publishes a sticky selected event for it;
 * if no tabs are cached, it closes the host activity. When the page changes, it publishes an
 * unselected event for the previous page, plus an analytics click log and a sticky selected event
 * for the new one. Each event name ends with the page index.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.tab.ITab;

import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerTabPagerViewProxy;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.StickerTab;

public class StickerTabPagerPresenter extends BasePresenter<StickerTabPagerViewProxy> implements
    ViewPager.OnPageChangeListener, KwaiTabLayout.OnItemTabClickListener, KwaiTabLayout.OnScrollChangeListener {

    private int mCurrentPosition = 0;
    /**
     * Integer.MIN_VALUE marks that onPageSelected has not yet recorded any page.
     */
    private int mLastPosition = Integer.MIN_VALUE;

    public StickerTabPagerPresenter(StickerTabPagerViewProxy manageViewProxy) {
        super(manageViewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String tabsJsonArrays =
            StorageManager.getStorage("sticker").getString("sticker_sliding_tab_cache", "");
        // The default index is read before the adapter is filled and used only after
        // notifyDataSetChanged, so the pager can move to that page.
        int currentPosition = getDefaultIndex();

        if (!TextUtils.isEmpty(tabsJsonArrays)) {
            mView.mPagerViewAdapter.mTabList.clear();
            List<StickerTab> tabs = new Gson().fromJson(tabsJsonArrays, new TypeToken<List<StickerTab>>()
                {}.getType());

            // The parsed list replaces the adapter's list object, so the clear above only empties
            // the previous list.
            mView.mPagerViewAdapter.mTabList = tabs;
            mView.mPagerViewAdapter.notifyDataSetChanged();
            mView.mKwaiViewPager.setCurrentItem(currentPosition);
            mCurrentPosition = getDefaultIndex();
        } else {
            getAttachActivity().finish();
        }
        // Runs on both paths. With default index 2 it publishes
        // "EVENT_ON_STICKER_PAGER_SELECTED2", and because the event is sticky, a listener
        // registered later still receives it.
        EventPublish.publishStick("EVENT_ON_STICKER_PAGER_SELECTED" + mCurrentPosition);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Indexes at or beyond the adapter count are ignored and leave the state unchanged.
        if (position >= mView.mPagerViewAdapter.getCount()) {
            return;
        }
        mCurrentPosition = position;
        // The first selection has no previous page, so no unselected event is sent.
        if (mLastPosition != Integer.MIN_VALUE && mLastPosition != position) {
            EventPublish.publish("EVENT_ON_STICKER_PAGER_UNSELECTED" + mLastPosition);
        }
        // Selecting the same page again neither logs nor republishes.
        if (mLastPosition != position) {
            KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .type(1)
                .urlPackagePage(30228)
                .elementPackageType(1)
                .elementPackageAction2("CLICK_STICKER_TAB")
                .log();

            EventPublish.publishStick("EVENT_ON_STICKER_PAGER_SELECTED" + position);
        }
        mLastPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onItemTabClick(int position, ITab iTab) {
        // A tab click only records the position; the selection events come from onPageSelected.
        mCurrentPosition = position;
    }

    @Override
    public void onScrollStateChanged(int state) {
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }

    /**
     * Falls back to tab 0 when no default index is stored.
     */
    public static int getDefaultIndex() {
        return StorageManager.getStorage("sticker").getInt("sticker_tab_default_index", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
