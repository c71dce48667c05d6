/*
 * Hosts a single media fragment in the chat pick screen, chosen once from the tab name given to
 * the constructor. ALBUM and VIDEO map to their own fragments and any other name falls back to the
 * album fragment, a mapping that getCurrentTab repeats so the two stay in step. The new fragment
 * always gets the multiple-select argument set to true.
 */
package xyz.fenverio.lolita.business.main.pick.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.PickChatActivity;
import xyz.fenverio.lolita.business.main.pick.tabs.album.AlbumTabFragment;
import xyz.fenverio.lolita.business.main.pick.tabs.video.VideoTabFragment;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;

public class PickMediaPresenter extends BasePresenter<PickChatActivity> implements PickTopBarPresenter.TabChangeListener {
    private BaseFragment mCurrentFragment;
    private String       mPickBottomTab;
    public static String EXTRA_MULTIPLE_SELECT = "IS_MULTIPLE_SELECT";

    public PickMediaPresenter(PickChatActivity view, String pickBottomTab) {
        super(view);

        mPickBottomTab = pickBottomTab;
        // equals is called on the constant, so a null tab name doesn't throw and simply takes the
        // album fallback.
        if (PickBottomBarViewProxy.PickBottomTab.ALBUM.name().equals(mPickBottomTab)) {
            mCurrentFragment = new AlbumTabFragment();
        } else if (PickBottomBarViewProxy.PickBottomTab.VIDEO.name().equals(mPickBottomTab)) {
            mCurrentFragment = new VideoTabFragment();
        } else {
            mCurrentFragment = new AlbumTabFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_MULTIPLE_SELECT, true);
        mCurrentFragment.setArguments(args);

        FragmentManager fragmentManager = ((BaseActivity) mView.getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment baseFragment = fragmentManager.findFragmentByTag(mPickBottomTab);
        // If the manager already holds a fragment under this tag, that fragment is shown and the
        // new instance built above is not added. Otherwise the new one is added with the tab name
        // as its tag.
        if (baseFragment == null) {
            fragmentTransaction.add(R.id.pick_fragment_container, mCurrentFragment, mPickBottomTab);
        } else {
            fragmentTransaction.show(baseFragment);
        }
        fragmentTransaction.commit();
        // Runs the transaction right away so the fragment is in place before the constructor
        // returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public final PickBottomBarViewProxy.PickBottomTab getCurrentTab() {
        if (PickBottomBarViewProxy.PickBottomTab.ALBUM.name().equals(mPickBottomTab)) {
            return PickBottomBarViewProxy.PickBottomTab.ALBUM;
        } else if (PickBottomBarViewProxy.PickBottomTab.VIDEO.name().equals(mPickBottomTab)) {
            return PickBottomBarViewProxy.PickBottomTab.VIDEO;
        } else {
            return PickBottomBarViewProxy.PickBottomTab.ALBUM;
        }
    }
}
