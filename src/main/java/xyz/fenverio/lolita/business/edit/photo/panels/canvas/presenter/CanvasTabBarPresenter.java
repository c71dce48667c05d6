/*
 * Switches the canvas panel's tab content: onCreate fills a tab-to-fragment-class map, selects the
 * ratio tab in the view and shows it. showTab hides the current child fragment, then either shows
 * one already found by the tab's name tag or creates it from the map, so each tab's fragment is
 * built once and afterwards only hidden and shown, never removed.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.BasePresenter;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.bean.CanvasTab;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.ArrangePanelFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.BackgroundPanelFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.RatioFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy.CanvasTabBarViewProxy;

public class CanvasTabBarPresenter extends BasePresenter<CanvasTabBarViewProxy> {

    /**
     * The fragment last shown, hidden on the next switch; null until the first showTab.
     */
    private BaseFragment mCurrentFragment;
    private Map<CanvasTab, Class<? extends BaseFragment>> mFragmentMap = new HashMap<>();

    public CanvasTabBarPresenter(CanvasTabBarViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFragmentMap.clear();
        mFragmentMap.put(CanvasTab.Ratio, RatioFragment.class);
        mFragmentMap.put(CanvasTab.Background, BackgroundPanelFragment.class);
        mFragmentMap.put(CanvasTab.Arrange, ArrangePanelFragment.class);

        mView.selectRatioTab();
        showTab(CanvasTab.Ratio);
    }

    public final void showTab(CanvasTab canvasTab) {
        // Without an attached fragment there is no child fragment manager, so the call does
        // nothing.
        BaseFragment fragment = getAttachFragment();
        if (fragment == null) {
            return;
        }
        try {
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            Fragment showFragment = childFragmentManager.findFragmentByTag(canvasTab.name());
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }

            if (showFragment == null) {
                // Reflective creation needs a public no-argument constructor; a failure here lands
                // in the catch below.
                showFragment = mFragmentMap.get(canvasTab).newInstance();
                transaction.add(R.id.canvas_fragment_container, showFragment, canvasTab.name());
            } else {
                transaction.show(showFragment);
            }
            mCurrentFragment = (BaseFragment) showFragment;
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
