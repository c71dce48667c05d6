/*
 * Keeps the pick screen's top bar in step with events published through EventPublish: bottom tab
 * changes, navigator item picks, navigation data arriving, expand or collapse requests, and chat
 * photo selection. The constructor builds the listeners, onCreate registers them and onDestroy
 * removes them, so they only react between those two calls. Two maps keyed by bottom tab hold the
 * shared state: the full navigation data for each tab and the item last chosen on each tab. Both
 * maps feed the title text and the arguments handed to the navigator fragment when it opens.
 * mPickBottomBarPresenter must be set before any event that reads the current tab arrives.
 */
package xyz.fenverio.lolita.business.main.pick.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.event.UnConsumedEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.adapter.PickTopBarAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.PickNavigatorFragment;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy.PickBottomTab;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickTopBarViewProxy;

/**
 * 选择页顶部区域的Presenter，用于控制Adapter的一些属性显示与隐藏
 */
public class PickTopBarPresenter extends BasePresenter<PickTopBarViewProxy> {
    /**
     * Intent extra keys; compressedPhotoPathExtra is package-private and is written by
     * PickPhotoResultCallback.
     */
    public static String photoPathExtra = "SELECTED_PHOTO_PATH";
    static String compressedPhotoPathExtra = "SELECTED_COMPRESSED_PHOTO_PATH";
    /**
     * 当底部tab改变时，触发顶部区域的改变
     */
    private UnConsumedEventListener<PickBottomTab> mBottomTabChangedListener;
    /**
     * 控制顶部区域的导航栏的展开与关闭的Listener
     */
    private IEventListener<Boolean> mSwitchExpandListener;
    private IEventListener mNavBackListener = (eventName, param) -> onExpandSwitch(eventName, false);
    /**
     * 当导航栏列表项被选中的Listener
     */
    private UnConsumedEventListener<PickNavItemBean> mNavItemSelectedListener;
    /**
     * 导航栏某个tab的所有数据完成通知
     */
    private IEventListener<NavLoadDoneEvent> mNavDataLoadDone;

    /**
     * Chat 中选中的图片发生变化
     */
    private IEventListener<String> mSelectChatPhotoListener;

    /**
     * 提供底部当前选中tab的Presenter
     */
    public TabChangeListener mPickBottomBarPresenter;

    /**
     * 保存选中的chat image
     */
    public List<String> mSelectedChatPhoto;


    /**
     * 缓存各个tab的导航数据
     */
    public Map<PickBottomTab, PickNavBean> mTopBarNavDataMap = new HashMap<>();

    /**
     * 缓存一下，作为导航栏打开时的默认位置参数
     */
    private Map<PickBottomTab, PickNavItemBean> mTopBarCurrentSelectMap = new HashMap<>();

    /**
     * 构造器
     *
     * @param view 绑定的ViewProxy
     */
    public PickTopBarPresenter(PickTopBarViewProxy view) {
        super(view);
        mSelectedChatPhoto = new ArrayList<>();
        mSwitchExpandListener = (eventName, param) -> onExpandSwitch(eventName, param);
        mNavDataLoadDone = (eventName, param) -> onNavLoadDone(eventName, param);
        // Stores the picked item under the current tab so the navigator reopens on it for that
        // tab, then shows its name as the title.
        mNavItemSelectedListener = new UnConsumedEventListener() {
            @Override
            public final void onUnconsumedEvent(String eventName, Object param) {
                // The listener is raw, so param arrives as Object; a payload that is not a
                // PickNavItemBean throws ClassCastException here.
                PickNavItemBean itemBean = (PickNavItemBean) param;
                setCurrentSelect(mPickBottomBarPresenter.getCurrentTab(), itemBean);
                mView.mPickTopBarAdapter.setTitle(itemBean.getName());
            }
        };
        mBottomTabChangedListener = new UnConsumedEventListener() {
            @Override
            public final void onUnconsumedEvent(String eventName, Object param) {
                PickBottomTab tab = (PickBottomTab) param;
                mView.mPickTopBarAdapter.setBottomTab(tab);

                //更新顶部的Title
                if (tab == PickBottomTab.LIBRARY) {
                    if (CacheStorage.getInstance().contains("CACHE_PICK_LIBRARY_NAVIGATION_DATA")) {
                        PickNavBean navBean = (PickNavBean) CacheStorage.getInstance().get("CACHE_PICK_LIBRARY_NAVIGATION_DATA");
                        mTopBarNavDataMap.put(tab, navBean);
                        // This is null on the first switch to a tab. For example, the first switch
                        // to LIBRARY parses getDefaultPhotos() and remembers it, and later
                        // switches show whatever was picked last.
                        PickNavItemBean navItemBeam = mTopBarCurrentSelectMap.get(tab);
                        if (null == navItemBeam) {
                            navItemBeam = PickNavItemBean.parse(navBean.getDefaultPhotos());
                            setCurrentSelect(tab, navItemBeam);
                        }
                        mView.mPickTopBarAdapter.setTitle(navItemBeam.getName());
                    } else {
                        mView.mPickTopBarAdapter.setTitle("------");
                    }
                } else if (tab == PickBottomTab.ALBUM) {
                    if (CacheStorage.getInstance().contains("CACHE_PICK_ALBUM_NAVIGATION_DATA")) {
                        PickNavBean navBean = (PickNavBean) CacheStorage.getInstance().get("CACHE_PICK_ALBUM_NAVIGATION_DATA");
                        mTopBarNavDataMap.put(tab, navBean);
                        PickNavItemBean navItemBeam = mTopBarCurrentSelectMap.get(tab);
                        if (null == navItemBeam) {
                            navItemBeam = PickNavItemBean.parse(navBean.getDefaultPhotos());
                            setCurrentSelect(tab, navItemBeam);
                        }
                        mView.mPickTopBarAdapter.setTitle(navItemBeam.getName());
                    } else {
                        mView.mPickTopBarAdapter.setTitle("------");
                    }
                } else if (tab == PickBottomTab.VIDEO) {
                    if (CacheStorage.getInstance().contains("CACHE_PICK_VIDEO_NAVIGATION_DATA")) {
                        PickNavBean navBean = (PickNavBean) CacheStorage.getInstance().get("CACHE_PICK_VIDEO_NAVIGATION_DATA");
                        mTopBarNavDataMap.put(tab, navBean);
                        PickNavItemBean navItemBeam = mTopBarCurrentSelectMap.get(tab);
                        if (null == navItemBeam) {
                            navItemBeam = PickNavItemBean.parse(navBean.getDefaultPhotos());
                            setCurrentSelect(tab, navItemBeam);
                        }
                        mView.mPickTopBarAdapter.setTitle(navItemBeam.getName());
                    } else {
                        mView.mPickTopBarAdapter.setTitle("------");
                    }
                }
            }
        };
        // One listener serves both the select and unselect events; onChatPhotoSelectionChanged
        // tells them apart by event name.
        mSelectChatPhotoListener = (eventName, param) -> onChatPhotoSelectionChanged(eventName, param);

        mTopBarNavDataMap.clear();
    }

    /**
     * Toggles only when the requested state differs from the adapter's, so a true request while
     * already expanded does nothing. A null param throws NullPointerException when it is unboxed.
     */
    private boolean onExpandSwitch(String eventName, Boolean isExpand) {
        if (isExpand) {
            if (!mView.mPickTopBarAdapter.isExpanded()) {
                toggleNavigator(mView.mPickTopBarAdapter);
            }
        } else {
            if (mView.mPickTopBarAdapter.isExpanded()) {
                toggleNavigator(mView.mPickTopBarAdapter);
            }
        }
        return true;
    }

    /**
     * Caches the tab's data even when that tab is not showing, so a later switch or navigator open
     * can use it. Only the current tab's title changes, and it is set to the default photos item
     * name. This handler returns false, whereas the other handlers return true.
     */
    private boolean onNavLoadDone(String eventName, NavLoadDoneEvent navLoadDoneEvent) {
        PickNavBean pickNavBean = navLoadDoneEvent.getPickNavBean();
        mTopBarNavDataMap.put(navLoadDoneEvent.getPickBottomTab(), pickNavBean);
        if (mPickBottomBarPresenter.getCurrentTab() == navLoadDoneEvent.getPickBottomTab()) {
            String title = pickNavBean.getDefaultPhotos().getName();
            mView.mPickTopBarAdapter.setTitle(title);
        }
        return false;
    }

    /**
     * The list may hold duplicates: selecting one path twice adds it twice, and one unselect
     * removes only its first copy. For example, select a, select b, unselect a leaves a size of 1,
     * so send stays enabled.
     */
    private boolean onChatPhotoSelectionChanged(String eventName, String path) {
        if ("EVENT_SELECT_CHAT_PHOTO".equals(eventName)) {
            mSelectedChatPhoto.add(path);

        } else if ("EVENT_UNSELECT_CHAT_PHOTO".equals(eventName)) {
            mSelectedChatPhoto.remove(path);
        }

        if (mSelectedChatPhoto.size() > 0) {
            mView.mPickTopBarAdapter.setSendEnabled(true);
        } else {
            mView.mPickTopBarAdapter.setSendEnabled(false);
        }

        return true;

    }

    /**
     * 设置某个tab当前选中的导航项
     *
     * @param pickBottomTab 底部标签
     */
    protected final void setCurrentSelect(PickBottomTab pickBottomTab, PickNavItemBean pickNavItemBean) {
        mTopBarCurrentSelectMap.put(pickBottomTab, pickNavItemBean);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These registrations pair with the unRegister calls in onDestroy, which use the same
        // listener instances; the chat listener is registered under two event names.
        EventPublish.register("EVENT_REQUEST_NAVIGATOR_EXPAND_SWITCH", mSwitchExpandListener);
        EventPublish.register("EVENT_PICK_NAV_BACK_PRESSED", mNavBackListener);
        EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED", mNavItemSelectedListener);
        EventPublish.register("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
        EventPublish.register("EVENT_PICK_BOTTOM_TAB_HAS_CHANGED", mBottomTabChangedListener);
        EventPublish.register("EVENT_SELECT_CHAT_PHOTO", mSelectChatPhotoListener);
        EventPublish.register("EVENT_UNSELECT_CHAT_PHOTO", mSelectChatPhotoListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_REQUEST_NAVIGATOR_EXPAND_SWITCH", mSwitchExpandListener);
        EventPublish.unRegister("EVENT_PICK_NAV_BACK_PRESSED", mNavBackListener);
        EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED", mNavItemSelectedListener);
        EventPublish.unRegister("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
        EventPublish.unRegister("EVENT_PICK_BOTTOM_TAB_HAS_CHANGED", mBottomTabChangedListener);
        EventPublish.unRegister("EVENT_SELECT_CHAT_PHOTO", mSelectChatPhotoListener);
        EventPublish.unRegister("EVENT_UNSELECT_CHAT_PHOTO", mSelectChatPhotoListener);
    }

    /**
     * 切换导航栏的展开/隐藏
     */
    public final void toggleNavigator(PickTopBarAdapter adapter) {
        // The flag is flipped first, so the branches below read the new state. Expanding shows the
        // fragment and hides the close icon, collapsing does the reverse, and the new state is
        // then published.
        adapter.setExpanded(!adapter.isExpanded());
        if (adapter.isExpanded()) {
            showNavigator(true);
            adapter.setShowCloseIcon(false);
        } else {
            showNavigator(false);
            adapter.setShowCloseIcon(true);
        }
        EventPublish.publish("EVENT_NAVIGATOR_EXPAND_LISTENER", adapter.isExpanded());
    }

    /**
     * 展开/隐藏导航栏
     *
     * @param isToShow 是否显示
     */
    private void showNavigator(boolean isToShow) {
        // Requires the view's context to be a BaseActivity. The fragment tagged navigator_fragment
        // is reused if the manager has one, otherwise a new one is made.
        FragmentManager fragmentManager = ((BaseActivity) mView.getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("navigator_fragment");
        if (null == fragment) {
            fragment = new PickNavigatorFragment();
        }
        if (isToShow) {
            // Arguments are rebuilt on every show, so they follow the tab that is current at that
            // moment. If the tab has no entry in a map, Gson turns the null into the string
            // "null".
            Bundle bundle = new Bundle();
            bundle.putString("NAVIGATION_FULL_DATA_PARAM", new Gson().toJson(mTopBarNavDataMap.get(mPickBottomBarPresenter.getCurrentTab())));
            bundle.putString("NAVIGATION_CURRENT_DATA_PARAM", new Gson().toJson(mTopBarCurrentSelectMap.get(mPickBottomBarPresenter.getCurrentTab())));
            fragment.setArguments(bundle);

            transaction.replace(R.id.pick_navigator_fragment_container, fragment, "navigator_fragment");
        } else {
            transaction.remove(fragment);
        }

        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back finishes the activity only while the navigator is collapsed; when it is expanded,
        // the activity stays open.
        if (!mView.mPickTopBarAdapter.isExpanded()) {
            ((BaseActivity) getContext()).finish();
        }

    }

    /**
     * Supplies the selected bottom tab, which is read on nav item picks, on nav data load and when
     * the navigator is shown.
     */
    public interface TabChangeListener {
        PickBottomTab getCurrentTab();
    }
}
