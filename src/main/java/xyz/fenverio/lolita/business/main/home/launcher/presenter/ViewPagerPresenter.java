/*
 * Tracks which feed page is selected and reports changes: on every selection it publishes
 * per-position selected and unselected events, sends show and stats events, and stores the current
 * tab id in CacheStorage. Tab names, ids and counts come from TabLayoutPresenter. A listener is
 * registered in onCreate and removed in onDestroy that jumps the pager to a requested index.
 */
package xyz.fenverio.lolita.business.main.home.launcher.presenter;

import android.support.v4.view.ViewPager;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ShowEventLogger;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;

import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.FeedTab;
import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.ViewPagerViewProxy;

public class ViewPagerPresenter extends BasePresenter<ViewPagerViewProxy>
        implements ViewPager.OnPageChangeListener {
    public TabLayoutPresenter mTabLayoutPresenter;
    /**
     * Integer.MIN_VALUE means nothing has been selected yet, so the first selection publishes no
     * unselected event.
     */
    private int mLastPosition = Integer.MIN_VALUE;
    /**
     * Starts at the stored default index so that stats and hide/show events refer to the right tab
     * before any page is selected.
     */
    public int mCurrentPosition = 0;
    /**
     * -1 means no click is pending; it is reset every time scrolling settles.
     */
    public int mClickPosition = -1;
    /**
     * The event data is the target page index; the jump is made without animation.
     */
    private IEventListener<Integer> mTabSwitchListener = (event, data) -> {
        mView.mView.setCurrentItem(data, false);
        return false;
    };

    public ViewPagerPresenter(ViewPagerViewProxy mView, TabLayoutPresenter tab) {
        super(mView);
        mTabLayoutPresenter = tab;
        mCurrentPosition = TabLayoutPresenter.getDefaultTabIndex();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_REQUEST_SWITCH_CHILD_TAB", mTabSwitchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_REQUEST_SWITCH_CHILD_TAB", mTabSwitchListener);
    }

    @Override
    public void onPageSelected(int position) {
        // Positions at or past the tab count are ignored, for example when the tab list is still
        // empty.
        if (position >= mTabLayoutPresenter.getTabCount()) {
            return;
        }
        mCurrentPosition = position;
        // Moving from page 0 to page 2 publishes EVENT_ON_FEED_PAGER_UNSELECTED0 and reports tab 0
        // as unselected, then publishes EVENT_ON_FEED_PAGER_SELECTED2; selecting the same page
        // again publishes nothing.
        if (mLastPosition != Integer.MIN_VALUE
                && mLastPosition != position) {
            EventPublish.publish(
                    "EVENT_ON_FEED_PAGER_UNSELECTED" + mLastPosition);
            xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter.logTabLeave(
                    getTabId(mLastPosition));
        }
        if (mLastPosition != position) {
            EventPublish.publishStick(
                    "EVENT_ON_FEED_PAGER_SELECTED" + position);
            // Indexing is safe here because the tab count check above has already passed.
            FeedTab tab = mTabLayoutPresenter.mTabList.get(position);
            ((ShowEventLogger) KwaiEvent.getIns().legacy().showEvent().urlPackagePage(285)
                    .elementPackageAction(1281).elementPackageName(tab.getName().toLowerCase())
                    .elementPackageValue(0.0)).log();
            CacheStorage.getInstance();
            // Stores the selected tab's id under a shared memory key so that other code can read
            // the current tab.
            CacheStorage.put("CACHE_CURRENT_TAB_ID",
                    Integer.valueOf(mTabLayoutPresenter.mTabList.get(position).getId()));
            xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter.logTabEnter(getTabId(position));
        }
        mLastPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scrolling has settled; a tab switch is logged with source 5 unless the settled page
        // equals mClickPosition.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (mCurrentPosition != mClickPosition) {
                xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter.logElementClick(
                        mTabLayoutPresenter.getTabName(mCurrentPosition),
                        mTabLayoutPresenter.getTabId(mCurrentPosition),
                        5);
            }
            mClickPosition = -1;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the pager reports the current tab as unselected and showing it reports it as
        // selected again, so stats follow the visibility of the pager.
        if (hidden) {
            xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter.logTabLeave(getTabId(mCurrentPosition));
        } else {
            xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter.logTabEnter(getTabId(mCurrentPosition));
        }
        EventPublish.publish(
                "EVENT_ON_FEED_PAGER_HIDDEN_CHANGED", hidden);
    }

    /**
     * Called by TabLayoutPresenter after it fills mTabList, so that the pager rebuilds its pages
     * from the new list.
     */
    final void notifyTabsChanged() {
        mView.refreshPager();
    }

    public final String getTabName(int position) {
        return mTabLayoutPresenter.getTabName(position);
    }

    public final int getTabId(int position) {
        return mTabLayoutPresenter.getTabId(position);
    }
}
