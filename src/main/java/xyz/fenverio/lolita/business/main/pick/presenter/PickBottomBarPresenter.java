/*
 * Shows one content fragment at a time for the pick screen's bottom tabs inside the activity's
 * fragment container, hiding the previous one. One fragment per tab is created up front and stored
 * under the tab's enum name, which is also the tag used when it is added to the fragment manager.
 * switchTab prefers a fragment the manager already holds under that tag, and mCurrentFragment
 * remembers which one to hide on the next switch.
 */
package xyz.fenverio.lolita.business.main.pick.presenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.BasePresenter;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.album.AlbumTabFragment;
import xyz.fenverio.lolita.business.main.pick.tabs.library.LibraryTabFragment;
import xyz.fenverio.lolita.business.main.pick.tabs.video.VideoTabFragment;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;

public class PickBottomBarPresenter extends BasePresenter<PickBottomBarViewProxy>
        implements PickTopBarPresenter.TabChangeListener {
    private Map<String, BaseFragment> mFragmentMap = new HashMap<>();
    /**
     * The fragment shown last. It is null until the first successful switchTab, so that first
     * switch hides nothing.
     */
    private Fragment mCurrentFragment;

    public PickBottomBarPresenter(PickBottomBarViewProxy bottomTabBar) {
        super(bottomTabBar);
        mFragmentMap.clear();
        mFragmentMap.put(PickBottomBarViewProxy.PickBottomTab.VIDEO.name(), new VideoTabFragment());
        mFragmentMap.put(PickBottomBarViewProxy.PickBottomTab.ALBUM.name(), new AlbumTabFragment());
        mFragmentMap.put(PickBottomBarViewProxy.PickBottomTab.LIBRARY.name(), new LibraryTabFragment());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        restoreCurrentTab();
    }

    public final void switchTab(PickBottomBarViewProxy.PickBottomTab tab) {
        FragmentManager fragmentManager = ((BaseActivity) mView.getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The manager may already hold a fragment under this tag, such as one added by an earlier
        // switch, and that instance is reused.
        Fragment baseFragment = fragmentManager.findFragmentByTag(tab.name());

        // 如果按tag找不到Fragment，就从Map中获取Fragment
        if (baseFragment == null) {
            baseFragment = mFragmentMap.get(tab.name());
            if (baseFragment == null) {
                // A tab with no stored fragment returns before commit, leaving mCurrentFragment
                // and the screen unchanged.
                return;
            }
            if (mCurrentFragment != null) {
                fragmentTransaction.hide(mCurrentFragment);
            }
            if (!baseFragment.isAdded()) {
                // Tagging with the tab name lets later calls find this fragment through
                // findFragmentByTag.
                fragmentTransaction.add(R.id.pick_fragment_container, baseFragment, tab.name());
            } else {
                fragmentTransaction.show(baseFragment);
            }
        } else {
            if (mCurrentFragment != null) {
                fragmentTransaction.hide(mCurrentFragment);
            }
            fragmentTransaction.show(baseFragment);
        }
        mCurrentFragment = baseFragment;
        fragmentTransaction.commit();
        // Runs the committed transaction at once, so the fragment is added or shown by the time
        // switchTab returns.
        fragmentManager.executePendingTransactions();
    }

    public final void restoreCurrentTab() {
        // Nothing happens when the current tab is already VIDEO. Otherwise the video tab is
        // selected on the view, the fragment for mCurrentTab as it then stands is shown, and that
        // tab is published as changed.
        if (mView.mCurrentTab != PickBottomBarViewProxy.PickBottomTab.VIDEO) {
            mView.selectVideoTab();
            switchTab(mView.mCurrentTab);
            EventPublish.publish("EVENT_PICK_BOTTOM_TAB_HAS_CHANGED",
                    mView.mCurrentTab);
        }
    }

    @Override
    public final PickBottomBarViewProxy.PickBottomTab getCurrentTab() {
        return mView.mCurrentTab;
    }
}
